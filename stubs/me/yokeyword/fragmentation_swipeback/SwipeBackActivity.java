// Stand-in for the Fragmentation swipe-back library's SwipeBackActivity
// (me.yokeyword.fragmentation_swipeback), which no registry serves. An AppCompatActivity that
// finishes on a drag from the left edge of its content, unless swipe-back is off. While a
// SwipeBackFragment is shown, the fragment's own swipe-back answers the drag instead.
package me.yokeyword.fragmentation_swipeback;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

public class SwipeBackActivity extends AppCompatActivity {

    private boolean swipeBackEnabled = true;

    private SwipeBackLayout.Gesture gesture;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (gesture == null) {
            gesture = new SwipeBackLayout.Gesture(this, new SwipeBackLayout.Listener() {
                @Override
                public boolean canSwipeBack() {
                    return swipeBackEnabled && !showsSwipeBackFragment();
                }

                @Override
                public void onSwipeBack() {
                    finish();
                }
            });
        }
        if (gesture.onTouch(ev, content, e -> super.dispatchTouchEvent(e))) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }

    private boolean showsSwipeBackFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwipeBackFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
