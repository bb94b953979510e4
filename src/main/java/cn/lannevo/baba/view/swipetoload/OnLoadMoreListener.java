/*
 * The implementer must end each load with setLoadingMore(false), or no further load starts.
 */
package cn.lannevo.baba.view.swipetoload;

/**
 * Called by SwipeToLoadLayout when its target reaches the end while load-more is enabled.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
