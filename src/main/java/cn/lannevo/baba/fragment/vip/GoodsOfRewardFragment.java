/*
 * Shows the reward goods as rows of picture and name. onViewCreated sets up the title, a vertical
 * list and its adapter, then calls onRefresh. The response is copied into the goods list, and
 * GoodsAdapter reads that same list for its row count and for each bound row. GoodsViewHolder
 * caches each inflated row's two child views, so binding only sets their contents.
 */
package cn.lannevo.baba.fragment.vip;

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
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ap.UserChipGoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's reward goods from NetworkApi.User.getChipGoods as a single page. There is no
 * paging, so onLoadMore is empty and load-more is switched off in onViewCreated.
 */
public class GoodsOfRewardFragment extends RecycleWithTitleFragment {

    /**
     * Backing list of GoodsAdapter; it is created once and then only cleared and refilled, never
     * reassigned, so the adapter keeps reading the current rows.
     */
    private List<UserChipGoodsBean> goods = new ArrayList<>();
    private GoodsAdapter adapter;

    /**
     * Creates the fragment with an empty argument bundle; it takes no parameters.
     */
    public static GoodsOfRewardFragment newInstance() {
        Bundle args = new Bundle();
        GoodsOfRewardFragment fragment = new GoodsOfRewardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // The request is registered with addDisposable. Both callbacks call stopLoading, and a
        // failure shows the error message while leaving the rows already shown as they were.
        addDisposable(NetworkApi.User.getChipGoods()
                .subscribeWith(new ApiObserver<List<UserChipGoodsBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(List<UserChipGoodsBean> userChipGoodsBeans) {
                        stopLoading();
                        // Clear before adding so a repeated onRefresh replaces rows instead of
                        // duplicating them. The list object stays the same one the adapter reads.
                        goods.clear();
                        goods.addAll(userChipGoodsBeans);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLeftButton();
        setTitleText("实物奖品");

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // onLoadMore does nothing here, so the load-more gesture is disabled.
        swipeLayout.setLoadMoreEnabled(false);
        // The adapter must exist before onRefresh runs, because onSuccess calls
        // adapter.notifyDataSetChanged.
        adapter = new GoodsAdapter();
        recyclerView.setAdapter(adapter);
        onRefresh();
    }

    private class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public GoodsViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflates adapter_goods_of_reward with the parent for layout params but without
            // attaching it, since RecyclerView attaches rows itself.
            return new GoodsViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_goods_of_reward, parent, false));
        }

        public void bindHolder(GoodsViewHolder holder, int position) {
            // Takes the row at the holder's current adapter position rather than the position
            // parameter. It shows that row's chipFullPic as a thumbnail, loaded with the
            // application context, and its chipName.
            UserChipGoodsBean goods = GoodsOfRewardFragment.this.goods.get(holder.getAdapterPosition());
            ImageLoader.loadThumbnail(getHostActivity().getApplicationContext(), goods.chipFullPic, holder.icon);
            holder.name.setText(goods.chipName);
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }
    }

    private class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            // Looks up the thumbnail and name views once per inflated row, so rebinding a recycled
            // row only changes their contents.
            icon = itemView.findViewById(R.id.iv);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
