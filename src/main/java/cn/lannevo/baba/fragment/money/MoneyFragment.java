/*
 * Shows the user's gold-ingot balance and a paged, pull-to-refresh list of their order history.
 * When the view is created it wires the title bar, attaches the adapter and fetches the user once
 * to fill the balance. It then loads page 0. A refresh reloads page 0 and replaces the list. A
 * load-more gesture requests the page after pageIndex and appends it. Both paths write into the
 * shared orderList, and the inner HistoryAdapter only reads it, so every change must be followed
 * by notifyDataSetChanged. Every request is registered through addDisposable.
 */
package cn.lannevo.baba.fragment.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.order.OrderHistoryBean;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.common.DateFormatter;
import cn.lannevo.baba.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.baba.view.swipetoload.OnRefreshListener;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class MoneyFragment extends BaseFragment {
    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightText;

    private ImageView rightIcon;

    private TextView moneyTopView;
    private TextView moneyView;

    private SwipeToLoadLayout refreshLayout;
    private ImageView arrowIcon;
    private RecyclerView recyclerView;

    /**
     * Highest page index that has been merged into orderList. loadFirstPage resets it to 0, and
     * load-more advances it only when a page comes back non-empty.
     */
    private int pageIndex = 0;

    /**
     * Backing data for HistoryAdapter. It is mutated only from the request callbacks, by replacing
     * it on refresh and appending to it on load-more.
     */
    List<OrderHistoryBean> orderList = new ArrayList<>();

    private HistoryAdapter adapter;

    private class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private ImageView typeIcon;
        private TextView changeView;
        private TextView typeView;

        public HistoryHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            typeIcon = itemView.findViewById(R.id.iv_type);
            changeView = itemView.findViewById(R.id.tv_change);
            typeView = itemView.findViewById(R.id.tv_type);
        }
    }

    /**
     * Reads orderList from the enclosing fragment instead of holding its own copy, so the item
     * count always matches whatever the callbacks last wrote.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {


        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return orderList.size();
        }

        public HistoryHolder createHolder(ViewGroup parent, int viewType) {
            return new HistoryHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_money_history, parent, false));
        }

        public void bindHolder(HistoryHolder holder, int position) {
            // Looks the row up by the holder's current adapter position rather than the position
            // argument.
            OrderHistoryBean history = orderList.get(holder.getAdapterPosition());
            // Positive amounts get an explicit plus sign, and negatives keep the minus from
            // String.format. For example, 12.5 becomes "+12.50个" and -3 becomes "-3.00个". Zero
            // shows "0.00个" with no sign.
            holder.changeView.setText(history.price > 0 ? "+" + String.format("%.2f", history.price) + "个" : String.format("%.2f", history.price) + "个");
            holder.timeView.setText(DateFormatter.format(history.time));
            holder.typeView.setText(history.type);
            // Only a strictly positive price gets the add icon, so zero and negative amounts both
            // show the reduce icon.
            holder.typeIcon.setImageResource(history.price > 0 ? R.drawable.money_add : R.drawable.money_reduce);
        }
    }

    public static MoneyFragment newInstance() {
        Bundle args = new Bundle();
        MoneyFragment fragment = new MoneyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_money;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        moneyTopView = findViewSafe(R.id.tv_money_top);
        moneyView = findViewSafe(R.id.tv_money);
        refreshLayout = findViewSafe(R.id.swipeToLoadLayout);
        arrowIcon = findViewSafe(R.id.ivArrow);
        recyclerView = findViewSafe(R.id.swipe_target);
        initLeftButton();
        setTitleText("金元宝");

        adapter = new HistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setAdapter(adapter);

        // Runs once per view creation. A failure only shows a toast, leaving the balance text as
        // it was in the layout.
        addDisposable(UserManager.getInstance().fetchUser()
                .subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        showToast(error.message);
                    }

                    @Override
                    public void onSuccess(UserBean userBean) {
                        moneyView.setText(formatTwoDecimals(userBean.buBanlance) + "个");
                    }
                }));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one merged. For example, after the first page
                // pageIndex is 0, so this requests page 1.
                addDisposable(NetworkApi.User.getOrderHistory(pageIndex + 1)
                        .subscribeWith(new ApiObserver<List<OrderHistoryBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        showToast(error.message);
                        stopRefreshing();
                    }

                    @Override
                    public void onSuccess(List<OrderHistoryBean> orderBeans) {
                        // Rows are appended even on an empty page. That is harmless because
                        // nothing is added.
                        orderList.addAll(orderBeans);
                        stopRefreshing();
                        // Advancing only on a non-empty page means that after an empty result the
                        // next load-more asks for the same page again. For example, if page 2
                        // comes back empty, pageIndex stays 1 and the next request is page 2 once
                        // more.
                        if (orderBeans.size() > 0) {
                            pageIndex++;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }));
            }
        });

        loadFirstPage();


    }

    /**
     * Used both for the initial load and for pull-to-refresh. pageIndex is reset before the
     * request is sent, so a load-more that starts while this is in flight asks for page 1.
     */
    private void loadFirstPage() {
        pageIndex = 0;
        addDisposable(NetworkApi.User.getOrderHistory(0)
                .subscribeWith(new ApiObserver<List<OrderHistoryBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult error) {
                        showToast(error.message);
                        stopRefreshing();
                    }

                    @Override
                    public void onSuccess(List<OrderHistoryBean> orderBeans) {
                        // Clearing before adding makes a refresh replace all earlier pages instead
                        // of appending to them.
                        orderList.clear();
                        orderList.addAll(orderBeans);
                        adapter.notifyDataSetChanged();
                        stopRefreshing();
                    }
                }));
    }
}
