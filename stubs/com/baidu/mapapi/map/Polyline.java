// Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map), which no registry serves. The
// app only names it in a click callback; no polyline is ever drawn.
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
    Polyline(BaiduMap map) {
        super(map);
    }
}
