/*
 * The implementer must end each refresh with setRefreshing(false), or the header stays open and
 * pulls are refused.
 */
package cn.lannevo.baba.view.swipetoload;

/**
 * Called by SwipeToLoadLayout when a pull down at the top of its target is released.
 */
public interface OnRefreshListener {
    void onRefresh();
}
