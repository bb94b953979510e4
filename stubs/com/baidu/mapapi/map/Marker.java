// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), which no registry serves. The
// MapView shows each marker as a clickable child view (tagged with the Marker); a click goes to the
// map's marker click listener.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(BaiduMap map, LatLng position, Bundle extraInfo, BitmapDescriptor icon) {
        super(map);
        this.position = position;
        this.extraInfo = extraInfo;
        this.icon = icon;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }
}
