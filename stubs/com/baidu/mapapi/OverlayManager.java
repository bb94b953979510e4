// Stand-in for the Baidu map utility OverlayManager (com.baidu.mapapi), which no registry serves:
// puts a set of overlays on a BaiduMap and takes them off again; subclasses answer marker and
// polyline clicks.
package com.baidu.mapapi;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap map) {
        this.map = map;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public abstract boolean onPolylineClick(Polyline polyline);

    /** Adds an overlay for each of getOverlayOptions(), after taking off the ones added before. */
    public final void addToMap() {
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            overlays.add(map.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }
}
