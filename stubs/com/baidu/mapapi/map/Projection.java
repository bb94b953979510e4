// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map), which no registry serves.
// A flat projection: the map's centre sits at the MapView's centre and each pixel spans
// 360 / (256 * 2^zoom) degrees, both across and down.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapView view;
    private final MapStatus status;

    Projection(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    /**
     * One scale serves both axes at every latitude, unlike the SDK's Mercator projection, where
     * latitude stretches farther from the equator.
     */
    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /** The map position under a point given in screen coordinates. */
    public LatLng fromScreenLocation(Point point) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        double perPixel = degreesPerPixel(status.zoom);
        double dx = point.x - (origin[0] + view.getWidth() / 2.0);
        double dy = point.y - (origin[1] + view.getHeight() / 2.0);
        return new LatLng(status.target.latitude - dy * perPixel, status.target.longitude + dx * perPixel);
    }

    /** Where a map position lies within the MapView, in the view's own coordinates. */
    Point toViewLocation(LatLng position) {
        double perPixel = degreesPerPixel(status.zoom);
        int x = (int) Math.round(view.getWidth() / 2.0 + (position.longitude - status.target.longitude) / perPixel);
        int y = (int) Math.round(view.getHeight() / 2.0 - (position.latitude - status.target.latitude) / perPixel);
        return new Point(x, y);
    }
}
