/*
 * Turns touch and scroll events on one child into refresh and load-more requests.
 * onInterceptTouchEvent claims a gesture once a downward move passes the touch slop while canPull
 * holds. onTouchEvent then maps finger travel to offset through setOffset, which moves the target
 * and the header together. On release, either startRefresh or animateOffsetTo(0) runs. The
 * refreshing and loadingMore flags block each other and block repeated starts until
 * setRefreshing(false) or setLoadingMore(false) clears them.
 */
package cn.lannevo.baba.view.swipetoload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;

/**
 * Pull-to-refresh and load-more around one scrolling child, the one with id swipe_target (a
 * RecyclerView, or a NestedScrollView on the shop screen).
 * A downward drag while the target is at its top pulls the target down under a header; released
 * past the header height it calls OnRefreshListener.onRefresh. The target reaching its end (by
 * scrolling, or by an upward drag when it cannot scroll further) calls OnLoadMoreListener.onLoadMore
 * while load-more is enabled. Each state lasts until the caller ends it with setRefreshing(false) or
 * setLoadingMore(false).
 */
public class SwipeToLoadLayout extends FrameLayout {

    /**
     * The offset moves half the finger's distance: with headerHeight at 100 px (50 dp at density
     * 2), the finger must travel 200 px past the slop before release refreshes.
     */
    private static final float DRAG_RATE = 0.5f;

    private View target;
    private TextView header;
    private TextView footer;
    private int headerHeight;
    private int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    private float downY;
    private boolean dragging;
    private float offset;
    private ValueAnimator offsetAnimator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(50);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When no view has that id, the first child must be the scrolling view, since it becomes
        // the target.
        target = findViewById(R.id.swipe_target);
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }

        header = makeIndicator();
        // The indicators are added after the target, so the frame layout draws them on top of it;
        // both are headerHeight tall.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        header.setVisibility(INVISIBLE);
        footer = makeIndicator();
        footer.setText("正在加载...");
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.BOTTOM));
        footer.setVisibility(INVISIBLE);

        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 means the list moved towards its end, and canScrollVertically(1)
                    // false means nothing is left below. This runs on every scroll event there, so
                    // startLoadMore must refuse repeats.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        } else if (target instanceof NestedScrollView) {
            ((NestedScrollView) target).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY && !v.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private TextView makeIndicator() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.parseColor("#666666"));
        view.setBackgroundColor(Color.parseColor("#F0F0F0"));
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * true shows the header in its refreshing state; false ends a refresh and slides the target back.
     * Neither calls the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            header.setText("正在刷新...");
            animateOffsetTo(headerHeight);
        } else if (!dragging) {
            animateOffsetTo(0);
        }
    }

    /**
     * true shows the footer; false hides it and lets the next end of the list load again.
     * Neither calls the listener.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // Only visibility changes here; the flag is what blocks startLoadMore and canPull while a
        // load runs.
        footer.setVisibility(loadingMore ? VISIBLE : INVISIBLE);
    }

    private void startLoadMore() {
        // Scroll events keep arriving at the end of a list; these guards let only the first reach
        // the listener, and no load starts during a refresh.
        if (!loadMoreEnabled || loadingMore || refreshing || loadMoreListener == null) {
            return;
        }
        setLoadingMore(true);
        loadMoreListener.onLoadMore();
    }

    private void startRefresh() {
        // The flag is set before the listener runs, so a listener that calls setRefreshing(false)
        // at once replaces the opening animation with the closing one.
        refreshing = true;
        header.setText("正在刷新...");
        animateOffsetTo(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private boolean canPull() {
        // canScrollVertically(-1) false means the target shows its top, the only place where a
        // pull may start.
        return refreshEnabled && !refreshing && !loadingMore && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Moving downY forward by the slop makes the pull start from zero instead of
                // jumping: with an 8 px slop, a finger at 10 px gives an offset of (10 - 8) * 0.5
                // = 1 px.
                if (dy > touchSlop && canPull()) {
                    dragging = true;
                    downY += touchSlop;
                    // Stops a running slide-back so that the finger takes over from the offset it
                    // left.
                    if (offsetAnimator != null) {
                        offsetAnimator.cancel();
                    }
                } else if (dy < -touchSlop && target != null && !target.canScrollVertically(1)) {
                    // A list too short to scroll reaches its end by an upward drag.
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // Returning true hands this and the later events of the gesture to onTouchEvent, and the
        // child receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event (nothing under the finger).
                downY = ev.getY();
                // Returning false means no later event of this gesture reaches the layout, so the
                // layout keeps the gesture only when a pull could start.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && canPull()) {
                        dragging = true;
                        downY += touchSlop;
                    } else {
                        // Below the slop, or where no pull may start, the event is consumed
                        // without moving anything.
                        return true;
                    }
                }
                // Moving back above the point where the pull began pins the offset at 0 instead of
                // letting it go negative.
                setOffset(Math.max(0, (ev.getY() - downY) * DRAG_RATE));
                header.setText(offset >= headerHeight ? "释放刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled gesture never refreshes, even when pulled past the header
                    // height.
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float value) {
        offset = value;
        if (target != null) {
            target.setTranslationY(value);
        }
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        // The header's bottom edge follows the target's top: at offset 0 it sits wholly above the
        // layout, and at offset headerHeight it is fully shown.
        header.setTranslationY(value - headerHeight);
    }

    private void animateOffsetTo(float to) {
        // Only one animator runs at a time, and the new one starts from wherever the cancelled one
        // left the offset.
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofFloat(offset, to);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }
}
