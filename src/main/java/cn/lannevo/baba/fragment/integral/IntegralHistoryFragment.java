/*
 * Shows the user's points history as a paged list with pull-to-refresh and load-more. onRefresh
 * fetches page 0 and replaces goodsUsers, while onLoadMore fetches pageIndex + 1 and appends.
 * pageIndex only advances when a non-empty page arrives. HistoryAdapter reads goodsUsers directly,
 * so every change is followed by notifyDataSetChanged.
 */
package cn.lannevo.baba.fragment.integral;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ap.ApGoodsUserBean;
import cn.lannevo.baba.util.common.DateFormatter;
import cn.lannevo.baba.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.baba.view.swipetoload.OnRefreshListener;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class IntegralHistoryFragment extends BaseFragment implements
        OnRefreshListener, OnLoadMoreListener {

    //Views
    protected SwipeToLoadLayout swipeLayout;
    protected RecyclerView recyclerView;
    private HistoryAdapter adapter;

    //Values
    private volatile int pageIndex = 0;
    /**
     * This list is shared by both loaders and the adapter. It is only changed in success
     * callbacks, which clear or append to it.
     */
    private List<ApGoodsUserBean> goodsUsers = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_integral_history;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeLayout = findViewSafe(R.id.swipeToLoadLayout);
        recyclerView = findViewSafe(R.id.swipe_target);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        setTitleText("积分明细");
        initLeftButton();

        // The first load reuses the refresh path, so the list starts from page 0.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The index is reset before the request. If the refresh fails, pageIndex is 0 while the
        // old items stay on screen.
        pageIndex = 0;
        addDisposable(NetworkApi.Shop.getApGoodsUsers(pageIndex)
                .subscribeWith(new ApiObserver<List<ApGoodsUserBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        stopRefreshing();
                    }

                    @Override
                    public void onSuccess(List<ApGoodsUserBean> apGoodsUserBeans) {
                        stopRefreshing();
                        goodsUsers.clear();
                        goodsUsers.addAll(apGoodsUserBeans);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onLoadMore() {
        // pageIndex is not changed until a non-empty page arrives, so a failed load asks for the
        // same page again next time.
        addDisposable(NetworkApi.Shop.getApGoodsUsers(pageIndex + 1)
                .subscribeWith(new ApiObserver<List<ApGoodsUserBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        stopRefreshing();
                    }

                    @Override
                    public void onSuccess(List<ApGoodsUserBean> apGoodsUserBeans) {
                        stopRefreshing();
                        // An empty page only shows a toast. For example, with pageIndex 2, an
                        // empty page 3 leaves it at 2, and the next pull requests page 3 again.
                        if (apGoodsUserBeans.size() > 0) {
                            pageIndex++;
                        } else {
                            showToast("没有更多了");
                        }
                        goodsUsers.addAll(apGoodsUserBeans);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }


    /**
     * A raw adapter whose two overrides hand off to typed helpers. The cast in onBindViewHolder
     * holds because createHolder only ever builds a HistoryHolder.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HistoryHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public HistoryHolder createHolder(ViewGroup parent, int viewType) {
            return new HistoryHolder(LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.adapter_integral_history, parent, false));
        }

        public void bindHolder(HistoryHolder holder, int position) {
            // The item is looked up by getAdapterPosition rather than by the position argument;
            // both index into goodsUsers.
            ApGoodsUserBean bean = goodsUsers.get(holder.getAdapterPosition());
            holder.sourceText.setText(bean.bagName);
            holder.timeText.setText(DateFormatter.format(bean.addTime));
            // Positive amounts get an explicit plus sign: 50 becomes "+50", while -20 stays "-20"
            // and 0 shows "0".
            holder.amountText.setText(bean.bagPrice > 0 ? "+" + bean.bagPrice : "" + bean.bagPrice);
        }

        @Override
        public int getItemCount() {
            return goodsUsers.size();
        }

    }


    private class HistoryHolder extends RecyclerView.ViewHolder {

        private TextView sourceText;
        private TextView timeText;
        private TextView amountText;

        public HistoryHolder(View itemView) {
            super(itemView);
            sourceText = itemView.findViewById(R.id.tv_source);
            timeText = itemView.findViewById(R.id.tv_time);
            amountText = itemView.findViewById(R.id.tv_amount);
        }
    }
}
