// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), which no registry serves:
// something shown on a BaiduMap until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
