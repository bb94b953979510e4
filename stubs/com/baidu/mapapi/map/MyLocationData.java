// Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi.map), which no registry
// serves: the "my location" point shown on a map.
package com.baidu.mapapi.map;

public class MyLocationData {
    public double latitude;
    public double longitude;
}
