// Stand-in for the Baidu location SDK's Poi (com.baidu.location), which no registry serves: a
// point of interest near a fix. The stand-in client reports none.
package com.baidu.location;

public class Poi {
}
