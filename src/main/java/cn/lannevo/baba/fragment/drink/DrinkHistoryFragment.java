/*
 * Shows the user's purchase history as one list under a title bar. onViewCreated sets up the
 * RecyclerView and calls onRefresh itself for the first load. onRefresh fetches the whole history
 * in a single request, sorts it newest first by addDate, replaces the contents of historyList and
 * tells the adapter to redraw. The adapter has no data of its own: it reads historyList for both
 * the row count and each row, so that list is the state the network callback and the rows share.
 */
package cn.lannevo.baba.fragment.drink;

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
import cn.lannevo.baba.fragment.RecycleWithTitleFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.DrinkHistoryBean;
import cn.lannevo.baba.util.common.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 购买历史
 */
public class DrinkHistoryFragment extends RecycleWithTitleFragment {

    /**
     * Changed only in place, by clear then addAll on a successful load; the adapter reads this
     * same field, so it must hold exactly the rows being shown.
     */
    private List<DrinkHistoryBean> historyList = new ArrayList<>();
    private DrinkHistoryAdapter adapter;

    /**
     * Factory with an empty argument Bundle; the fragment needs no parameters.
     */
    public static DrinkHistoryFragment newInstance() {
        Bundle args = new Bundle();
        DrinkHistoryFragment fragment = new DrinkHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("我的订单");
        initLeftButton();
        // Paging is off and onLoadMore is empty: the whole history comes from one request.
        swipeLayout.setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DrinkHistoryAdapter();
        recyclerView.setAdapter(adapter);
        // Starts the first load straight away by calling the refresh handler directly, so the list
        // fills without a user gesture.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The subscription goes through addDisposable; both callbacks end the refresh indicator,
        // so a failed load does not leave it spinning.
        addDisposable(NetworkApi.User.getDrinkHistory().subscribeWith(new ApiObserver<List<DrinkHistoryBean>>(getPageContext()) {
            @Override
            public void onSuccess(List<DrinkHistoryBean> list) {
                //排序,由高到低时间
                Collections.sort(list, new Comparator<DrinkHistoryBean>() {
                    @Override
                    public int compare(DrinkHistoryBean o1, DrinkHistoryBean o2) {
                        // Descending by addDate: for addDate 200 and 100 it returns -1, so 200
                        // comes first; equal dates return 0 and keep their relative order.
                        // Comparing rather than subtracting cannot overflow.
                        return o1.addDate > o2.addDate ? -1 : o1.addDate < o2.addDate ? 1 : 0;
                    }
                });
                // Clearing first makes each refresh replace the rows instead of appending, so
                // pulling to refresh twice does not duplicate the history.
                historyList.clear();
                stopRefreshing();
                historyList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ErrorResult result) {
                // On failure historyList is left untouched, so the rows from the last good load
                // stay on screen.
                showToast(result.message);
                stopRefreshing();
            }
        }));
    }

    @Override
    public void onLoadMore() {
    }

    private class DrinkHistoryAdapter extends RecyclerView.Adapter<DrinkHistoryViewHolder> {

        @Override
        public DrinkHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DrinkHistoryViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public DrinkHistoryViewHolder createHolder(ViewGroup parent, int viewType) {
            return new DrinkHistoryViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_drink_history, parent, false));
        }

        public void bindHolder(DrinkHistoryViewHolder holder, int position) {
            // Reads the row from the holder's current adapter position rather than the position
            // argument.
            DrinkHistoryBean bean = historyList.get(holder.getAdapterPosition());
            holder.nameView.setText(bean.goodsName);
            // Price is concatenated as is, e.g. price 5 gives "￥5元".
            holder.priceView.setText("￥" + bean.price + "元");
            holder.addressView.setText("购买地址:" + bean.address);
            // The same addDate used as the sort key is formatted for display.
            holder.timeView.setText(DateFormatter.formatTime(bean.addDate));
            // The codes are matched exactly as spelled. Any other vmType shows no icon.
            if (bean.vmType.equals("ROUTIN")) {
                holder.typeIcon.setImageResource(R.drawable.shoufanji);
            } else if (bean.vmType.equals("MARQUEE")) {
                holder.typeIcon.setImageResource(R.drawable.paomadeng);
            } else if (bean.vmType.equals("BARGIN")) {
                holder.typeIcon.setImageResource(R.drawable.lipinji);
            } else {
                // Holders are recycled, so the icon has to be cleared here; otherwise a row with
                // an unknown type would keep the icon of whatever row last used the holder.
                holder.typeIcon.setImageDrawable(null);
            }

        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }

    }

    /**
     * Looks up the row's child views once per holder so binding only sets their contents.
     */
    private class DrinkHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView typeIcon;
        private TextView typeView;
        private TextView addressView;
        private TextView timeView;
        private TextView priceView;

        public DrinkHistoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            typeIcon = itemView.findViewById(R.id.iv_type);
            typeView = itemView.findViewById(R.id.tv_type);
            addressView = itemView.findViewById(R.id.tv_address);
            timeView = itemView.findViewById(R.id.tv_time);
            priceView = itemView.findViewById(R.id.tv_price);
        }

    }

}
