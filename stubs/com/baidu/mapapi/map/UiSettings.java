// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map), which no registry serves:
// which gestures the map takes. The MapView stand-in pans by dragging; it has no zoom, rotate or
// overlook gestures, so these switches are only kept.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean zoomGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean overlookingGesturesEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
