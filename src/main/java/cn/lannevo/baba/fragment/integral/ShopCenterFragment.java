/*
 * Shows a shop screen with a header holding the user's avatar, name, points and coins, an ad
 * banner, and two product lists backed by marketGoods and goods. onViewCreated fills the header
 * from the cached user and calls loadAll, which starts the banner, product and user requests.
 * onResume repeats the user request, so the balances refresh whenever the screen comes back.
 * Pull-to-refresh reloads only the two product lists from page 0, while load-more pages through
 * the second list alone, tracked by page. Both adapters bind the same row layout through
 * ShopGoodsViewHolder and open a product detail screen when a row is tapped.
 */
package cn.lannevo.baba.fragment.integral;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ad.AdBean;
import cn.lannevo.baba.network.result.ap.ApGoodsBean;
import cn.lannevo.baba.network.result.user.UserBean;
import cn.lannevo.baba.view.Banner;
import cn.lannevo.baba.view.swipetoload.OnLoadMoreListener;
import cn.lannevo.baba.view.swipetoload.OnRefreshListener;
import cn.lannevo.baba.view.swipetoload.SwipeToLoadLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopCenterFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    public static ShopCenterFragment newInstance() {

        Bundle args = new Bundle();

        ShopCenterFragment fragment = new ShopCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightIcon;
    private CircleImageView headImage;
    private TextView jifenText;
    private TextView goldText;
    private Banner banner;
    private SwipeToLoadLayout swipeLayout;
    private NestedScrollView scrollView;
    private RecyclerView marketRecycler;
    private RecyclerView goodsRecycler;
    private TextView userNameText;


    private MarketGoodsAdapter marketAdapter;
    private ShopGoodsAdapter goodsAdapter;
    /**
     * Last page of the goods list appended by load-more. loadGoods resets it to 0.
     */
    private int page = 0;
    /**
     * Rows for marketRecycler, filled by the request whose second flag is true. This list is never
     * paged.
     */
    private List<ApGoodsBean> marketGoods = new ArrayList<>();
    /**
     * Rows for goodsRecycler, filled by the request whose second flag is false and extended by
     * onLoadMore.
     */
    private List<ApGoodsBean> goods = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop_center;
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightTextView = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        headImage = findViewSafe(R.id.iv_personal_head);
        jifenText = findViewSafe(R.id.tv_jifen);
        goldText = findViewSafe(R.id.tv_gold);
        banner = findViewSafe(R.id.banner);
        swipeLayout = findViewSafe(R.id.swipeToLoadLayout);
        scrollView = findViewSafe(R.id.swipe_target);
        marketRecycler = findViewSafe(R.id.recycle1);
        goodsRecycler = findViewSafe(R.id.recycle2);
        userNameText = findViewSafe(R.id.tv_user_name);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        setTitleText("签到奖励");
        initLeftButton();
        loadAll();
        marketRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        goodsRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Nested scrolling is turned off on both lists so that drags scroll the enclosing
        // NestedScrollView as one page.
        marketRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setNestedScrollingEnabled(false);
        marketAdapter = new MarketGoodsAdapter();
        goodsAdapter = new ShopGoodsAdapter();
        marketRecycler.setAdapter(marketAdapter);
        goodsRecycler.setAdapter(goodsAdapter);

        // The header is filled first from the cached user, so it shows values before loadUserInfo
        // returns. The avatar is loaded only when a URL is present.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().buHeadImgUrl)) {
            ImageLoader.loadThumbnail(getHostActivity(), UserManager.getInstance().getUser().buHeadImgUrl, headImage);
        }
        userNameText.setText(UserManager.getInstance().getUser().buName);
        // Points are cast to int before display; coins are shown as they are.
        jifenText.setText(String.valueOf((int) UserManager.getInstance().getUser().buPoint));
        goldText.setText("" + UserManager.getInstance().getUser().buCoin);
    }

    /**
     * Banner and user info load once here, and pull-to-refresh reloads only the product lists.
     * User info is also reloaded in onResume.
     */
    private void loadAll(){
        loadBanner();
        loadGoods();
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the balances whenever the fragment resumes, for example after returning from a
        // screen started on top of it.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Both callbacks redraw name, points and coins from the user held by UserManager, not from
        // the callback argument, so a failed fetch falls back to the last known values.
        addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                userNameText.setText(UserManager.getInstance().getUser().buName);
                jifenText.setText(String.valueOf((int) UserManager.getInstance().getUser().buPoint));
                goldText.setText("" + UserManager.getInstance().getUser().buCoin);
            }

            @Override
            public void onSuccess(UserBean userBean) {
                userNameText.setText(UserManager.getInstance().getUser().buName);
                jifenText.setText(String.valueOf((int) UserManager.getInstance().getUser().buPoint));
                goldText.setText("" + UserManager.getInstance().getUser().buCoin);
            }
        }));
    }

    private void loadBanner() {
        addDisposable(NetworkApi.Ad.getShopAds().subscribeWith(new ApiObserver<List<AdBean>>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                // On failure the banner is hidden rather than left empty.
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(final List<AdBean> ads) {

                // Only the image URLs go to the banner. The ads list is kept final so that a click
                // position can be mapped back to the ad's link and id, which relies on imageUrls
                // keeping the same order as ads.
                List<String> imageUrls = new ArrayList<>();
                for (AdBean ad : ads) {
                    imageUrls.add(ad.imgUrl);
                }
                banner.setImages(imageUrls);
                banner.setDelayTime(3000);
                banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                    @Override
                    public void onBannerClick(View view, int position) {
                        // banner click positions start at 1
                        startFragment(WebViewFragment.newInstance(ads.get(position-1).adLinkUrl,"广告"));
                        // The clickAd result is ignored. Both of its callbacks are empty, and the
                        // web page opens whether or not the call succeeds.
                        addDisposable(NetworkApi.Ad.clickAd(ads.get(position-1).adId).subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {
                            }

                            @Override
                            public void onSuccess(Boolean isSuccess) {

                            }
                        }));
                    }
                });
            }
        }));
    }

    private void loadGoods() {
        // A refresh resets paging so the next load-more asks for page 1, and turns load-more back
        // on after an empty page switched it off.
        page = 0;
        swipeLayout.setLoadMoreEnabled(true);
        // The two requests differ only in the flag: true feeds marketGoods and false feeds goods.
        // Each calls stopRefreshing on its own, so the first one to finish ends the refresh.
        addDisposable(NetworkApi.Shop.getApGoods(0,true).subscribeWith(new ApiObserver<List<ApGoodsBean>>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
                stopRefreshing();
            }

            @Override
            public void onSuccess(List<ApGoodsBean> goods) {
                stopRefreshing();
                // A null result leaves the previous rows in place.
                if (goods!=null) {
                    marketGoods.clear();
                    marketGoods.addAll(goods);
                    marketAdapter.notifyDataSetChanged();
                }
            }
        }));
        addDisposable(NetworkApi.Shop.getApGoods(0,false).subscribeWith(new ApiObserver<List<ApGoodsBean>>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
                stopRefreshing();
            }

            @Override
            public void onSuccess(List<ApGoodsBean> goods) {
                stopRefreshing();
                if (goods!=null) {
                    // The callback parameter named goods shadows the field, hence the qualified
                    // ShopCenterFragment.this.goods.
                    ShopCenterFragment.this.goods.clear();
                    ShopCenterFragment.this.goods.addAll(goods);
                    goodsAdapter.notifyDataSetChanged();
                }
            }
        }));
    }


    @Override
    public void onLoadMore() {
        // Requests only the second list, with flag false. A failure leaves page unchanged, so the
        // next pull asks for the same page again.
        addDisposable(NetworkApi.Shop.getApGoods(page+1,false).subscribeWith(new ApiObserver<List<ApGoodsBean>>(getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
                stopRefreshing();
            }

            @Override
            public void onSuccess(List<ApGoodsBean> goods) {
                stopRefreshing();
                // page advances even when the returned page is empty, and load-more is then
                // switched off until loadGoods turns it back on. Example: after a refresh page is
                // 0, and a pull requests page 1 and sets page to 1. If page 2 then comes back
                // empty, page becomes 2 and further pulls stop.
                page++;
                if (goods!=null&&goods.size()>0) {
                    ShopCenterFragment.this.goods.addAll(goods);
                    goodsAdapter.notifyDataSetChanged();
                } else {
                    swipeLayout.setLoadMoreEnabled(false);
                }
            }
        }));
    }

    @Override
    public void onRefresh() {
        loadGoods();
    }

    private static class ShopGoodsViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private LinearLayout allLayout;
        private TextView ticketNameText;
        private TextView ticketTypeText;
        private TextView priceText;
        private TextView titleText;
        private ImageView typeIcon;
        private TextView payPriceText;
        private ImageView buyIcon;


        public ShopGoodsViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_container);
            allLayout = view.findViewById(R.id.ll_all);
            ticketNameText = view.findViewById(R.id.tv_ticket_name);
            ticketTypeText = view.findViewById(R.id.tv_ticket_name_type);
            priceText = view.findViewById(R.id.tv_price);
            titleText = view.findViewById(R.id.tv_title);
            typeIcon = view.findViewById(R.id.iv_type);
            payPriceText = view.findViewById(R.id.tv_pay_price);
            buyIcon = view.findViewById(R.id.iv_buy);

            // ORs in the strike-through flag, so the crossed-out look is added without dropping
            // the view's other paint flags. Only MarketGoodsAdapter sets text on priceText.
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Binds the paged goods list. Row backgrounds depend on whether a row is last, so every change
     * is followed by notifyDataSetChanged, which also rebinds rows that are no longer last.
     */
    private class ShopGoodsAdapter extends RecyclerView.Adapter<ShopGoodsViewHolder> {
        @Override
        public ShopGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ShopGoodsViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public ShopGoodsViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ShopGoodsViewHolder(LayoutInflater.from(getHostActivity()).inflate(
                    R.layout.adapter_shop_center, parent, false));
        }

        public void bindHolder(ShopGoodsViewHolder holder, int position) {
            holder.typeIcon.setImageResource(R.drawable.babaobi_icon);
            // Every row but the last gets the middle background, and the last row gets the bottom
            // one. Example: with 3 rows, positions 0 and 1 are middle and 2 is bottom. Once
            // load-more appends rows and the list is rebound, position 2 switches to middle.
            if (holder.getAdapterPosition()!=getItemCount()-1) {
                holder.container.setBackgroundResource(R.drawable.shop_item_bg_center);
            } else {
                holder.container.setBackgroundResource(R.drawable.shop_center_bg_bottom);
            }
            // Rows are read from goods at the holder's adapter position, the same index used for
            // the background choice.
            final ApGoodsBean bean = goods.get(holder.getAdapterPosition());
            holder.ticketNameText.setText(bean.commodityType);
            holder.titleText.setText(bean.bagName);
            // GOLD items are priced in bagGold, and any other type in bagPrice. A positive
            // bagMoney adds a cash part with a yuan suffix. Example: bagGold 200 and bagMoney 5
            // show "200+5元", while bagMoney 0 shows only "200".
            if (bean.goodsType.equals("GOLD")) {
                holder.typeIcon.setImageResource(R.drawable.jinbi_icon);
                holder.payPriceText.setText(bean.bagGold + (bean.bagMoney>0?"+"+bean.bagMoney+"元":""));
            } else {
                holder.typeIcon.setImageResource(R.drawable.jifen_icon);
                holder.payPriceText.setText(bean.bagPrice + (bean.bagMoney>0?"+"+bean.bagMoney+"元":""));
            }

            // The listener captures this row's bean and opens the detail screen for its id in a
            // new host activity. Rebinding the holder replaces the listener with one for the item
            // now shown.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHolderActivity.start(getHostActivity(), IntegralGoodDetailFragment.newInstance(bean.id));
                }
            });
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }
    }

    /**
     * Same binding as ShopGoodsAdapter, but over marketGoods, and it also fills the market price
     * line.
     */
    private class MarketGoodsAdapter extends RecyclerView.Adapter<ShopGoodsViewHolder> {
        @Override
        public ShopGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ShopGoodsViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public ShopGoodsViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ShopGoodsViewHolder(LayoutInflater.from(getHostActivity()).inflate(
                    R.layout.adapter_shop_center, parent, false));
        }

        public void bindHolder(ShopGoodsViewHolder holder, int position) {
            holder.typeIcon.setImageResource(R.drawable.jifen_icon);
            if (holder.getAdapterPosition()!=getItemCount()-1) {
                holder.container.setBackgroundResource(R.drawable.shop_item_bg_center);
            } else {
                holder.container.setBackgroundResource(R.drawable.shop_center_bg_bottom);
            }
            final ApGoodsBean bean = marketGoods.get(holder.getAdapterPosition());
            // The market price goes into the view that ShopGoodsViewHolder draws with a
            // strike-through, beside the pay price set below.
            holder.priceText.setText("市场价 ￥"+bean.bagMarketPrice);
            holder.ticketNameText.setText(bean.commodityType);
            holder.titleText.setText(bean.bagName);
            if (bean.goodsType.equals("GOLD")) {
                holder.typeIcon.setImageResource(R.drawable.jinbi_icon);
                holder.payPriceText.setText(bean.bagGold + (bean.bagMoney>0?"+"+bean.bagMoney+"元":""));
            } else {
                holder.typeIcon.setImageResource(R.drawable.jifen_icon);
                holder.payPriceText.setText(bean.bagPrice + (bean.bagMoney>0?"+"+bean.bagMoney+"元":""));
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHolderActivity.start(getHostActivity(), IntegralGoodDetailFragment.newInstance(bean.id));
                }
            });
        }

        @Override
        public int getItemCount() {
            return marketGoods.size();
        }
    }
}
