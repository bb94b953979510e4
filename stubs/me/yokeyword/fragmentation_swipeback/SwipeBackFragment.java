// Stand-in for the Fragmentation swipe-back library's SwipeBackFragment
// (me.yokeyword.fragmentation_swipeback), which no registry serves. attachToSwipeBack wraps the
// fragment's view so that a drag from the left edge pops the fragment, unless swipe-back is off.
package me.yokeyword.fragmentation_swipeback;

import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    private boolean swipeBackEnabled = true;

    /** Wraps the view in a swipe-back layout; return the result from onCreateView. */
    public View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext(), new SwipeBackLayout.Listener() {
            @Override
            public boolean canSwipeBack() {
                return swipeBackEnabled;
            }

            @Override
            public void onSwipeBack() {
                pop();
            }
        });
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }
}
