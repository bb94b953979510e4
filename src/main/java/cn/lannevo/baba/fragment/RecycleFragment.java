/*
 * Base for list screens built from fragment_recycle: a SwipeToLoadLayout wraps a RecyclerView, and
 * both refresh and load-more callbacks are routed to this fragment. Subclasses implement those two
 * listeners and call stopLoading when a load ends. Both fields stay null until onViewCreated has
 * run, so subclasses should use them only after calling super there.
 */
package cn.lannevo.baba.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;
import cn.lannevo.baba.view.swipetoload.OnRefreshListener;
import cn.lannevo.baba.view.swipetoload.OnLoadMoreListener;

public abstract class RecycleFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    protected SwipeToLoadLayout swipeLayout;
    protected RecyclerView recyclerView;

    /**
     * Clears both the refresh and the load-more indicators, so one call ends whichever was active.
     */
    protected void stopLoading() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
    }

    /**
     * Turns pull-to-refresh on or off. swipeLayout is null until onViewCreated.
     */
    protected void setRefreshEnabled(boolean enabled) {
        swipeLayout.setRefreshEnabled(enabled);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = findViewSafe(R.id.swipeToLoadLayout);
        recyclerView = findViewSafe(R.id.swipe_target);
        // This fragment registers itself as both listeners, which is why subclasses must implement
        // the two interfaces.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

}
