// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves: the
// state of a MapView (centre, zoom, overlays) and its listeners. A status change applies at once
// and is reported to the status listener afterwards, posted on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<Marker> markers = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored; no tiles are drawn here, while the SDK switches the base map.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Only stored; the SDK draws its location layer when this is on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** No "my location" point is ever set on this map, so there is none. */
    public MyLocationData getLocationData() {
        return null;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(view, status);
    }

    /**
     * The SDK eases the camera over an animation; here the status jumps before this returns, and
     * listeners hear of it only afterwards.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.applyTo(status));
        reportStatusChange();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        // Only markers get a view; the SDK also draws other overlays, which here are returned but
        // never shown.
        if (overlay instanceof Marker) {
            markers.add((Marker) overlay);
            view.addMarkerView((Marker) overlay);
        }
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (markers.remove(overlay)) {
            view.removeMarkerView((Marker) overlay);
        }
    }

    void moveTo(MapStatus newStatus) {
        status = newStatus;
        view.requestLayout();
    }

    /** Tells the status listener (the one set when the report runs) about the current status. */
    void reportStatusChange() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(status);
                    statusChangeListener.onMapStatusChange(status);
                    statusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    void markerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    void laidOut() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }
}
