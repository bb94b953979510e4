// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves. A
// plain view group with no map tiles: it holds a BaiduMap, tells it once it is laid out (the map
// is then loaded), shows each marker as a clickable ImageView child at its projected place (the
// view's tag is the Marker) and pans the map on a drag, reporting the move when the drag ends.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This map draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /** This map draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here; the SDK's MapView resumes drawing the map on this call, which the host activity
     * makes from its own onResume.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops pending reports and markers. */
    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
        map.markers.clear();
        removeAllViews();
    }

    void addMarkerView(final Marker marker) {
        ImageView markerView = new ImageView(getContext());
        if (marker.icon != null) {
            markerView.setImageResource(marker.icon.resourceId);
        }
        markerView.setTag(marker);
        markerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.markerTapped(marker);
            }
        });
        addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeMarkerView(Marker marker) {
        View markerView = findViewWithTag(marker);
        if (markerView != null) {
            removeView(markerView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker && ((Marker) child.getTag()).position != null) {
                // The marker's bottom centre points at its position.
                Point point = projection.toViewLocation(((Marker) child.getTag()).position);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                child.layout(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
            }
        }
        if (getWidth() > 0 && getHeight() > 0) {
            map.laidOut();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            dragging = Math.abs(ev.getX() - lastX) > slop || Math.abs(ev.getY() - lastY) > slop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The SDK's map also zooms on a pinch or double tap; here every touch only pans, and zoom
        // changes only through animateMapStatus.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                MapStatus status = map.getMapStatus();
                double perPixel = Projection.degreesPerPixel(status.zoom);
                LatLng target = new LatLng(
                        status.target.latitude + (ev.getY() - lastY) * perPixel,
                        status.target.longitude - (ev.getX() - lastX) * perPixel);
                map.moveTo(new MapStatus(target, status.zoom));
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.reportStatusChange();
                }
                return true;
            default:
                return true;
        }
    }
}
