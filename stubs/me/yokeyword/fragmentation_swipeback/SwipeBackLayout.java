// Part of the stand-in for the Fragmentation swipe-back library (me.yokeyword.fragmentation_swipeback),
// which no registry serves: the layout SwipeBackFragment wraps its view in, and the edge-drag
// gesture it shares with SwipeBackActivity. A drag that starts at the left edge slides the content
// to the right; let go past a third of the width and the listener goes back, otherwise the content
// slides back.
package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** What the gesture asks before a drag and tells once the drag went far enough. */
    public interface Listener {
        boolean canSwipeBack();

        void onSwipeBack();
    }

    /** How the gesture's owner hands an event on to its content. */
    interface Target {
        boolean dispatchTouchEvent(MotionEvent ev);
    }

    /** The edge drag, fed every touch event before the content sees it. */
    static class Gesture {
        private final Listener listener;
        private final int edgeSize;
        private final int touchSlop;
        private boolean tracking;
        private boolean dragging;
        private float downX;
        private float downY;

        Gesture(Context context, Listener listener) {
            this.listener = listener;
            edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        boolean isTracking() {
            return tracking;
        }

        /**
         * Returns true while the drag owns the events; the content must not get them then. When
         * the drag takes over, the target gets a cancel for the touch its content had so far.
         */
        boolean onTouch(MotionEvent ev, View content, Target target) {
            boolean wasDragging = dragging;
            boolean owns = follow(ev, content);
            if (owns && !wasDragging) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                target.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return owns;
        }

        private boolean follow(MotionEvent ev, View content) {
            float dx = Math.max(0, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    tracking = downX <= edgeSize && listener.canSwipeBack();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                    }
                    if (dragging) {
                        content.setTranslationX(dx);
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean wasDragging = dragging;
                    tracking = false;
                    dragging = false;
                    if (wasDragging) {
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3f) {
                            listener.onSwipeBack();
                        } else {
                            content.setTranslationX(0);
                        }
                    }
                    return wasDragging;
                default:
                    return dragging;
            }
        }
    }

    private final Gesture gesture;

    public SwipeBackLayout(Context context, Listener listener) {
        super(context);
        gesture = new Gesture(context, listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() > 0 && gesture.onTouch(ev, getChildAt(0), e -> super.dispatchTouchEvent(e))) {
            return true;
        }
        // A drag from the edge needs the rest of the gesture even when the content does not take it.
        return super.dispatchTouchEvent(ev) || gesture.isTracking();
    }
}
