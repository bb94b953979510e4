/*
 * Same list base as RecycleFragment, but its layout, fragment_recycle_title, adds a title bar.
 * onViewCreated looks up the SwipeToLoadLayout, the RecyclerView and four bar views, then routes
 * refresh and load-more callbacks to this fragment. Every view field stays null until that call,
 * so subclasses should touch them only after calling super in their own onViewCreated.
 */
package cn.lannevo.baba.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;
import cn.lannevo.baba.view.swipetoload.OnRefreshListener;
import cn.lannevo.baba.view.swipetoload.OnLoadMoreListener;

public abstract class RecycleWithTitleFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    protected SwipeToLoadLayout swipeLayout;
    protected RecyclerView recyclerView;
    protected ImageView leftImage;
    protected TextView titleView;
    protected TextView rightText;
    protected ImageView rightImage;


    /**
     * One call clears both the refresh and the load-more indicators, whichever was running.
     */
    protected void stopLoading() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = findViewSafe(R.id.swipeToLoadLayout);
        recyclerView = findViewSafe(R.id.swipe_target);

        // The bar's left image, title, right text and right image are exposed as protected fields
        // for subclasses to fill in.
        leftImage = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightImage = findViewSafe(R.id.iv_right);
        // This fragment registers itself as both listeners, so subclasses supply the refresh and
        // load-more handling.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }
}
