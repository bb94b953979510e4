/*
 * Lists the user's messages page by page, inserting an ad row between groups of three messages
 * when an ad is available. onViewCreated sets up the RecyclerView and title and starts three
 * requests: one for the message ad, one marking all messages read, and one for the profit count
 * that sets hasProfit. onRefresh replaces the messages list and onLoadMore appends the next page
 * to it. After either, refreshList rebuilds displayItems from messages and adBean. MessageAdapter
 * binds displayItems, sending taps on each row to a screen chosen by the message type.
 */
package cn.lannevo.baba.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.RecycleWithTitleFragment;
import cn.lannevo.baba.fragment.drink.DrinkHistoryFragment;
import cn.lannevo.baba.fragment.integral.MyInegradlHistoryFragment;
import cn.lannevo.baba.fragment.money.MoneyFragment;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;
import cn.lannevo.baba.fragment.vip.GiftDetailFragment;
import cn.lannevo.baba.fragment.vip.GiftFragment;
import cn.lannevo.baba.fragment.vip.GoodsPartOfRewardFragment;
import cn.lannevo.baba.image.RoundedCornersTransform;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ad.AdBean;
import cn.lannevo.baba.network.result.message.MessageBean;
import cn.lannevo.baba.network.result.user.ProfitCountBean;
import cn.lannevo.baba.util.common.DateFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends RecycleWithTitleFragment {

    /**
     * Builds the fragment with an empty arguments bundle, since it reads no arguments.
     */
    public static MessageFragment newInstance() {
        Bundle args = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * messages holds the loaded pages in order. displayItems is what the adapter shows, and
     * refreshList rebuilds it from messages.
     */
    private List<MessageBean> messages = new ArrayList<>();
    private List<MessageBean> displayItems = new ArrayList<>();
    private MessageAdapter messageAdapter;
    /**
     * Stays null until the ad request succeeds. While it is null, refreshList adds no ad rows.
     */
    private AdBean adBean;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        initLeftButton();
        setTitleText("我的消息");

        // The three requests run independently. The first page is requested once the ad call
        // answers, so when it succeeds the first render already includes ad rows. If the ad call
        // fails, the page loads without ads.
        addDisposable(
                NetworkApi.Ad.getMessageAd().subscribeWith(new ApiObserver<AdBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        // A failed ad request still loads the first page, just without ads.
                        onRefresh();
                    }

                    @Override
                    public void onSuccess(AdBean value) {
                        adBean = value;
                        onRefresh();
                    }
                })
        );
        // The result of readAllMessages is ignored on both success and failure.
        addDisposable(
                NetworkApi.Message.readAllMessages().subscribeWith(new ApiObserver<Boolean>(getPageContext())
                {
                    @Override
                    public void onFailure(ErrorResult result) {

                    }

                    @Override
                    public void onSuccess(Boolean value) {
                    }
                })
        );
        addDisposable(
                NetworkApi.User.getProfitCount().subscribeWith(new ApiObserver<ProfitCountBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {

                    }

                    @Override
                    public void onSuccess(ProfitCountBean value) {
                        // hasProfit becomes false only when all three levels are zero or below.
                        // For example, LV1 = 0, LV2 = 0 and LV3 = 2 gives true. It stays false
                        // until this reply arrives, and also if the request fails.
                        if (value.LV1 <= 0 && value.LV2 <= 0 && value.LV3 <= 0) {
                            hasProfit = false;
                        } else {
                            hasProfit = true;

                        }
                    }
                })
        );
    }

    /**
     * The 0-based index of the last page loaded, which onLoadMore adds one to.
     */
    private volatile int pageIndex = 0;

    @Override
    public void onRefresh() {
        // Reset before the request so a later onLoadMore asks for page 1. A successful reply
        // replaces every loaded message.
        pageIndex = 0;
        // Always asks for page 0.
        addDisposable(
                NetworkApi.Message.getMessages(pageIndex).subscribeWith(new ApiObserver<List<MessageBean>>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        stopLoading();
                    }

                    @Override
                    public void onSuccess(List<MessageBean> value) {
                        // Loading stops before the list is replaced, and on failure too, so the
                        // refresh indicator never stays on.
                        stopLoading();
                        messages.clear();
                        messages.addAll(value);
                        refreshList();
                    }
                })
        );
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded. For example, after a refresh pageIndex is
        // 0, so this requests page 1, and a non-empty reply moves pageIndex to 1.
        addDisposable(
                NetworkApi.Message.getMessages(pageIndex + 1)
                        .subscribeWith(new ApiObserver<List<MessageBean>>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {
                                showToast(result.message);
                                stopLoading();
                            }

                            @Override
                            public void onSuccess(List<MessageBean> value) {
                                stopLoading();
                                // An empty page shows a toast and leaves pageIndex unchanged, so
                                // the next load-more asks for the same page again.
                                if (value.size() == 0) {
                                    showToast("没有更多信息了");
                                    return;
                                }
                                // pageIndex advances only once a page has actually returned items.
                                pageIndex++;
                                messages.addAll(value);
                                refreshList();
                            }
                        })
        );
    }

    /**
     * Read when a profit row is tapped, not when it is bound, so a reply arriving after binding
     * still changes where the tap leads.
     */
    private boolean hasProfit = false; //是否有返利

    /**
     * Rebuilds displayItems completely on each call and then redraws the whole list with
     * notifyDataSetChanged.
     */
    private void refreshList() {
        if (adBean == null) {
            displayItems.clear();
            displayItems.addAll(messages);
            messageAdapter.notifyDataSetChanged();
        } else {
            displayItems.clear();
            for (int i = 0; i < messages.size(); i++) {
                // Puts an ad row before each message whose index is a multiple of 3, from index 3
                // on. For example, 10 messages give 13 rows: m0 m1 m2 ad m3 m4 m5 ad m6 m7 m8 ad
                // m9. Three or fewer messages give no ad rows.
                if (i >= 3 && i % 3 == 0) {
                    // The placeholder carries only adBean. A non-null adBean is what
                    // bindHolder uses to tell ad rows from messages, and every ad row shares
                    // the same adBean.
                    MessageBean adRow = new MessageBean();
                    adRow.adBean = adBean;
                    displayItems.add(adRow);
                }
                displayItems.add(messages.get(i));
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses a single view type. Each row inflates the same layout, which holds both the message
     * container and the ad image, and bindHolder shows one and hides the other.
     */
    private class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createMessageViewHolder, so the cast matches.
            bindHolder((MessageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMessageViewHolder(parent, viewType);
        }

        public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_message, parent, false));
        }

        public void bindHolder(MessageViewHolder holder, int position) {
            // Looks up the item by the holder's adapter position, not by the position argument.
            final MessageBean item = displayItems.get(holder.getAdapterPosition());

            if (item.adBean != null) {
                holder.container.setVisibility(View.GONE);
                holder.adImage.setVisibility(View.VISIBLE);
                // Loads the ad image with the application context, fitted to the view, with a
                // rounded-corner transform.
                Glide.with(getHostActivity().getApplicationContext())
                        .load(item.adBean.imgUrl)
                        .fitCenter()
                        .transform(new BitmapTransformation[]{new RoundedCornersTransform(getHostActivity())})
                        .into(holder.adImage);
                holder.adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the ad's link first and then reports the click. The report's
                        // result is ignored and its observer gets a null context.
                        startFragment(WebViewFragment.newInstance(item.adBean.adLinkUrl, "广告"));
                        addDisposable(
                                NetworkApi.Ad.clickAd(item.adBean.adId).subscribeWith(new ApiObserver<Boolean>(null) {
                                    @Override
                                    public void onFailure(ErrorResult result) {

                                    }

                                    @Override
                                    public void onSuccess(Boolean value) {
                                    }
                                })
                        );
                    }
                });
            } else {
                holder.container.setVisibility(View.VISIBLE);
                holder.adImage.setVisibility(View.GONE);

                holder.titleView.setText(item.bsmTitle);
                holder.descView.setText(item.bsmContent);
                holder.timeView.setText(DateFormatter.format(item.addDate));

                // Holders are reused, so the click listener and icon are cleared before the
                // branches below. Types with no branch end up with no icon and no tap action.
                holder.container.setOnClickListener(null);
                holder.icon.setImageDrawable(null);
                // Types are matched as exact strings in this order, and the first match sets the
                // icon and, for most types, where a tap on the row goes.
                if (item.bsmType.equals("RECHANGE_ORDER")) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(MoneyFragment.newInstance());
                        }
                    });
                    holder.icon.setImageResource(R.drawable.icon1);
                } else if (item.bsmType.equals("INVITE")) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(InviteFragment.newInstance());
                        }
                    });
                    holder.icon.setImageResource(R.drawable.icon2);
                } else if (item.bsmType.equals("CHIP")) {
                    holder.icon.setImageResource(R.drawable.icon3);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(GoodsPartOfRewardFragment.newInstance());
                        }
                    });
                } else if (item.bsmType.equals("EXCHANGE_GOODS")) {
                    holder.icon.setImageResource(R.drawable.icon4);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(MyTicketsFragment.newInstance());
                        }
                    });
                } else if (item.bsmType.equals("POINT")) {
                    holder.icon.setImageResource(R.drawable.icon5);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(MyInegradlHistoryFragment.newInstance(true));
                        }
                    });
                } else if (item.bsmType.equals("COUPON")) {
                    holder.icon.setImageResource(R.drawable.icon6);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(MyTicketsFragment.newInstance());
                        }
                    });
                } else if (item.bsmType.equals("CONSUME_ORDER")) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(DrinkHistoryFragment.newInstance());
                        }
                    });
                    holder.icon.setImageResource(R.drawable.icon7);
                } else if (item.bsmType.equals("AD")) {
                    // AD and NORMAL messages only get an icon; tapping them does nothing.
                    holder.icon.setImageResource(R.drawable.icon8);
                } else if (item.bsmType.equals("NORMAL")) {
                    holder.icon.setImageResource(R.drawable.icon9);
                } else if (item.bsmType.equals("USER_PROFIT_RETUEN")) {
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With profit, the tap opens GiftFragment, otherwise
                            // GiftDetailFragment, based on hasProfit at tap time.
                            if (hasProfit) {
                                startFragment(GiftFragment.newInstance());
                            } else {
                                startFragment(GiftDetailFragment.newInstance());
                            }
                        }
                    });
                    holder.icon.setImageResource(R.drawable.icon10);
                } else if (item.bsmType.equals("VMPARTNER_PROFIT_RETURN")) {
                    // Routed the same way as the USER_PROFIT_RETUEN row, with its own icon.
                    holder.icon.setImageResource(R.drawable.icon11);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hasProfit) {
                                startFragment(GiftFragment.newInstance());
                            } else {
                                startFragment(GiftDetailFragment.newInstance());
                            }
                        }
                    });
                } else if (item.bsmType.equals("RECEIVE_CONSUME_ORDER")) {
                    // Like RECHANGE_ORDER, a tap opens MoneyFragment.
                    holder.icon.setImageResource(R.drawable.yuanbaofanxian);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(MoneyFragment.newInstance());
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the inserted ad rows, not just messages.
            return displayItems.size();
        }
    }

    /**
     * Each holder looks up both the message views and the ad image, since the same layout serves
     * both kinds of row.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView descView;
        private TextView timeView;
        private ImageView adImage;
        private LinearLayout container;


        public MessageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            icon = itemView.findViewById(R.id.iv);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_des);
            timeView = itemView.findViewById(R.id.tv_time);
            adImage = itemView.findViewById(R.id.iv_ad);

        }
    }

}
