/*
 * Shows a paged history of either points records or coin records, chosen by the boolean stored
 * under "TYPE" when the fragment is built. onViewCreated wires the views and ends by calling
 * onRefresh. onRefresh empties the shared items list, requests page 0 from the matching endpoint,
 * and separately fetches the user to fill the balance labels. onLoadMore appends the next page to
 * the same list, and HistoryAdapter reads that list directly, so each change to it is followed by
 * notifyDataSetChanged. The page counter is shared by both paths: refresh resets it to 0, and
 * load-more advances it only after a non-empty page.
 */
package cn.lannevo.baba.fragment.integral;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ap.ApGoodsUserBean;
import cn.lannevo.baba.network.result.gold.GoldBean;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.util.common.DateFormatter;
import cn.lannevo.baba.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.baba.view.swipetoload.OnRefreshListener;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class MyInegradlHistoryFragment extends BaseFragment
        implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Builds the fragment with its mode in the arguments: true selects the points history and
     * false the coin history, and onViewCreated reads it back under the same "TYPE" key.
     */
    public static MyInegradlHistoryFragment newInstance(boolean isIntegral) {

        Bundle args = new Bundle();
        args.putBoolean("TYPE", isIntegral);
        MyInegradlHistoryFragment fragment = new MyInegradlHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightIcon;
    private RelativeLayout jifenLayout;
    private TextView jifenText;
    private RelativeLayout babaobiLayout;
    private TextView babaobiText;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TextView ruleText;

    private HistoryAdapter adapter;
    /**
     * Index of the last page that returned rows. Load-more requests page + 1, so after each
     * refresh the next pull asks for page 1.
     */
    private volatile int page = 0;
    /**
     * Rows shown by HistoryAdapter, which indexes this list directly. It is cleared by onRefresh
     * and filled only from request callbacks.
     */
    private List<HistoryItem> items = new ArrayList<>();
    private volatile boolean isIntegral = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_interghistory;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to true, the points mode, when the argument is absent.
        isIntegral = getArguments().getBoolean("TYPE", true);
        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightTextView = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        jifenLayout = findViewSafe(R.id.rl_jifen);
        jifenText = findViewSafe(R.id.tv_jifen);
        babaobiLayout = findViewSafe(R.id.rl_babaobi);
        babaobiText = findViewSafe(R.id.tv_babaobi);
        swipeLayout = findViewSafe(R.id.swipeToLoadLayout);
        recyclerView = findViewSafe(R.id.swipe_target);
        ruleText = findViewSafe(R.id.tv_guize);

        // The top-right icon is always shown here and opens ShopCenterFragment.
        rightIcon.setImageResource(R.drawable.ic_goto_shop_center);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(ShopCenterFragment.newInstance());
            }
        });

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        // The mode decides both the title and which of the two summary rows stays visible. The
        // other row is set to GONE so it takes no space.
        setTitleText(isIntegral ? "我的积分" : "我的拍拍币");
        initLeftButton();

        if (isIntegral) {
            babaobiLayout.setVisibility(View.GONE);
        } else {
            jifenLayout.setVisibility(View.GONE);
        }

        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(R.drawable.tip_yaoqinghaoyouguize);
            }
        });


        // Programmatically taps whichever summary row the mode left visible.
        if (isIntegral) {
            jifenLayout.performClick();
        } else {
            babaobiLayout.performClick();
        }

        // The first load runs only after the adapter is attached, because onRefresh notifies the
        // adapter straight away.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting page and clearing the rows before the request empties the list on screen at
        // once, so old rows never sit above a fresh page 0.
        page = 0;
        items.clear();
        adapter.notifyDataSetChanged();
        if (isIntegral) {
            addDisposable(NetworkApi.Shop.getApGoodsUsers(page).subscribeWith(new ApiObserver<List<ApGoodsUserBean>>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                    stopRefreshing();
                }

                @Override
                public void onSuccess(List<ApGoodsUserBean> historys) {
                    stopRefreshing();
                    // Cleared again because a load-more that finished while this request was in
                    // flight may have appended rows. After this the list holds only page 0.
                    items.clear();
                    items.addAll(toHistoryItems(historys));
                    adapter.notifyDataSetChanged();
                }
            }));
        } else {
            addDisposable(NetworkApi.Gold.getGoldList(page).subscribeWith(new ApiObserver<List<GoldBean>>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                    stopRefreshing();
                }

                @Override
                public void onSuccess(List<GoldBean> golds) {
                    stopRefreshing();
                    items.clear();
                    items.addAll(toGoldHistoryItems(golds));
                    adapter.notifyDataSetChanged();
                }
            }));
        }

        // Both callbacks read the user held by UserManager rather than the callback argument, so a
        // failed fetch still shows the last known balances. Both labels are filled whatever the
        // mode, and points are cast to int before display.
        addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                jifenText.setText("积分:"+(int)(UserManager.getInstance().getUser().buPoint)+"分");
                babaobiText.setText("拍拍币:"+ UserManager.getInstance().getUser().buCoin+"个");
            }

            @Override
            public void onSuccess(UserBean userBean) {
                jifenText.setText("积分:"+(int)(UserManager.getInstance().getUser().buPoint)+"分");
                babaobiText.setText("拍拍币:"+ UserManager.getInstance().getUser().buCoin+"个");
            }
        }));

    }

    @Override
    public void onLoadMore() {
        // Asks for page + 1 but commits the increment only once rows arrive. A failure leaves page
        // unchanged, so the next pull retries the same page.
        if (isIntegral) {
            addDisposable(NetworkApi.Shop.getApGoodsUsers(page + 1).subscribeWith(new ApiObserver<List<ApGoodsUserBean>>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                    stopRefreshing();
                }

                @Override
                public void onSuccess(List<ApGoodsUserBean> historys) {
                    stopRefreshing();
                    // An empty page leaves page unchanged and only shows a toast. Example: after
                    // pages 0 and 1 are loaded, page is 1 and a pull requests page 2. If page 2 is
                    // empty, page stays 1 and the next pull requests page 2 again.
                    if (historys.size()>0) {
                        page++;
                    } else {
                        showToast("没有更多了");
                    }
                    items.addAll(toHistoryItems(historys));
                    adapter.notifyDataSetChanged();
                }
            }));
        } else {
            addDisposable(NetworkApi.Gold.getGoldList(page + 1).subscribeWith(new ApiObserver<List<GoldBean>>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    showToast(result.message);
                    stopRefreshing();
                }

                @Override
                public void onSuccess(List<GoldBean> golds) {
                    stopRefreshing();
                    if (golds.size()>0) {
                        page++;
                    } else {
                        showToast("没有更多了");
                    }
                    items.addAll(toGoldHistoryItems(golds));
                    adapter.notifyDataSetChanged();
                }
            }));
        }
    }

    /**
     * Maps shop records to rows: bagName becomes the source label, addTime the time and bagPrice
     * the signed amount.
     */
    private List<HistoryItem> toHistoryItems(List<ApGoodsUserBean> historys) {
        List<HistoryItem> result = new ArrayList<>();
        for (ApGoodsUserBean history : historys) {
            HistoryItem item = new HistoryItem();
            item.source = history.bagName;
            item.time = history.addTime;
            item.amount = history.bagPrice;
            result.add(item);
        }
        return result;
    }

    /**
     * Same mapping for coin records, except the amount comes from bagGold.
     */
    private List<HistoryItem> toGoldHistoryItems(List<GoldBean> historys) {
        List<HistoryItem> result = new ArrayList<>();
        for (GoldBean history : historys) {
            HistoryItem item = new HistoryItem();
            item.source = history.bagName;
            item.time = history.addTime;
            item.amount = history.bagGold;
            result.add(item);
        }
        return result;
    }

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView sourceText;
        private TextView timeText;
        private TextView amountText;

        public HistoryViewHolder(View view) {
            super(view);
            sourceText = view.findViewById(R.id.tv_source);
            timeText = view.findViewById(R.id.tv_time);
            amountText = view.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Common row shape that lets one adapter show both record kinds. time is rendered through
     * DateFormatter.format, and amount is shown with a sign.
     */
    private static class HistoryItem {
        public String source;
        public long time;
        public int amount;
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(getHostActivity()).inflate(
                    R.layout.adapter_integral_history, parent, false));
        }

        public void bindHolder(HistoryViewHolder holder, int position) {
            // Looks up the row by the holder's adapter position rather than the position argument.
            // Both index into items.
            HistoryItem item = items.get(holder.getAdapterPosition());
            holder.sourceText.setText(item.source);
            holder.timeText.setText(DateFormatter.format(item.time));
            // Positive amounts get an explicit plus sign, negative ones already carry a minus from
            // string conversion, and zero shows as "0". Example: 50 shows "+50" and -30 shows
            // "-30".
            holder.amountText.setText(item.amount > 0 ? "+" + item.amount : "" + item.amount);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
