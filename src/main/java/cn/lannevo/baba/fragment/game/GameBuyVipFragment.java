/*
 * Lets the user pick a membership plan and pay for it by WeChat or Alipay. Plan configs for
 * "DRINKBAR" are loaded into vipConfigs, and the first one is pre-checked. Tapping a plan updates
 * shopType and the single checked flag, and the two channel rows set payChannel. The go button
 * runs a chain: save an order, keep it in selectedOrder, fetch a sign for the chosen channel, then
 * either send a WeChat PayReq or run the Alipay PayTask on a worker thread, which posts its result
 * back to the handler. The Alipay success path and the BuyVip event both open PaySuccessFragment
 * with the checked price and selectedOrder.id.
 */
package cn.lannevo.baba.fragment.game;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.domain.PayResult;
import cn.lannevo.baba.domain.SignResult;
import cn.lannevo.baba.fragment.other.PaySuccessFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.RetrofitClient;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.rechage.ReChageOrderBean;
import cn.lannevo.baba.network.result.rechage.ReChargeConfigBean;
import cn.lannevo.baba.view.BuyVipItemView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameBuyVipFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView titleTextView;
    private TextView rightText;
    private ImageView rightIcon;
    private RecyclerView recyclerView;
    private TextView tipView;
    private LinearLayout alipayLayout;
    private ImageView alipayIcon;
    private LinearLayout wechatLayout;
    private ImageView wechatIcon;
    private ImageView goButton;
    private TextView descView;
    private BuyVipAdapter adapter;
    /**
     * Stays empty until configs load or a plan is tapped, and submitOrder does nothing while it is
     * empty.
     */
    private String shopType = "";
    /**
     * Written by the channel click listeners. The WeChat value set here is replaced during setup,
     * because bindListeners clicks the Alipay row.
     */
    private volatile String payChannel = "PAY_CHANNEL_WX";
    private IWXAPI wxApi;
    /**
     * Set when the order is saved; both success paths read its id for PaySuccessFragment.
     */
    private ReChageOrderBean selectedOrder;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the thread that creates
     * the fragment; it carries the Alipay result from the worker thread back to that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the Map returned by payV2 in startAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status "9000" takes the success path; every other status, failures
                    // included, shows the cancel toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The price is read again from whichever plan is checked when the result
                        // arrives.
                        startFragment(PaySuccessFragment.newInstance(getCheckedPrice() + "", PaySuccessFragment.TYPE_MEMBER,
                                selectedOrder.id, true));
                        //支付成功
                        Toast.makeText(getHostActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getHostActivity(), "支付取消", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        }
    };

    private List<ReChargeConfigBean> vipConfigs = new ArrayList<>();

    public static GameBuyVipFragment newInstance() {
        Bundle args = new Bundle();
        GameBuyVipFragment fragment = new GameBuyVipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_buy_drink_vip;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleTextView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        recyclerView = findViewSafe(R.id.recycle);
        tipView = findViewSafe(R.id.tv_tip);
        alipayLayout = findViewSafe(R.id.ll_alipay);
        alipayIcon = findViewSafe(R.id.iv_alipay_sel);
        wechatLayout = findViewSafe(R.id.ll_wechat_pay);
        wechatIcon = findViewSafe(R.id.iv_wechat_sel);
        goButton = findViewSafe(R.id.tv_go);
        descView = findViewSafe(R.id.tv_shuoming);
        // ORs in the underline flag so the paint's existing flags are kept.
        tipView.getPaint().setFlags(tipView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipDialog(R.drawable.tip_buy_vip);
            }
        });
        // The client created here is the one sendWxPay later uses to send the request.
        wxApi = WXAPIFactory.createWXAPI(getHostActivity(), "YOUR_WECHAT_APP_ID", false);
        initLeftButton();
        setTitleText("购买会员");
        bindListeners();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new BuyVipAdapter();
        recyclerView.setAdapter(adapter);
        loadVipConfigs();
    }

    private void loadVipConfigs() {
        addDisposable(NetworkApi.Recharge.getRechargeConfig("DRINKBAR").subscribeWith(new ApiObserver<List<ReChargeConfigBean>>(getPageContext()) {
            @Override
            public void onSuccess(List<ReChargeConfigBean> list) {
                vipConfigs.clear();
                // Pre-checks the first plan so shopType and getCheckedPrice are set without a tap;
                // an empty list leaves shopType as it was, which keeps the go button inert.
                if (list.size() > 0) {
                    list.get(0).checked = true;
                    shopType = list.get(0).brcUserShopType;
                }
                vipConfigs.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
            }
        }));
    }

    private void bindListeners() {
        // Each channel listener swaps both selection icons and sets payChannel, so the icons and
        // the channel used for the order stay in step.
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatIcon.setImageResource(R.drawable.checked);
                alipayIcon.setImageResource(R.drawable.checked_un);
                payChannel = "PAY_CHANNEL_WX";
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatIcon.setImageResource(R.drawable.checked_un);
                alipayIcon.setImageResource(R.drawable.checked);
                payChannel = "PAY_CHANNEL_ALIPAY";
            }
        });

        // Running the Alipay listener here makes Alipay the starting selection and sets its icons.
        alipayLayout.performClick();

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder();
            }
        });

        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipDialog(R.drawable.tip_buy_vip);
            }
        });
    }

    private class BuyVipAdapter extends RecyclerView.Adapter<BuyVipViewHolder> {

        @Override
        public BuyVipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BuyVipViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public BuyVipViewHolder createHolder(ViewGroup parent, int viewType) {
            return new BuyVipViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_recharge, parent, false));
        }

        public void bindHolder(BuyVipViewHolder holder, int position) {
            // The clicked config is captured as final, so the listener acts on the plan this
            // holder showed at bind time.
            final ReChargeConfigBean config = vipConfigs.get(holder.getAdapterPosition());
            holder.vipItemView.setPlan(config.brcPrice, config.brcName, config.brcDesc);
            holder.vipItemView.setChecked(config.checked);
            holder.vipItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // shopType is set even when the plan is already checked; the flags and redraw
                    // change only when the selection moves.
                    shopType = config.brcUserShopType;
                    if (!config.checked) {
                        // Keeps exactly one plan checked: with three plans, tapping the second
                        // leaves the flags false, true, false before the full redraw.
                        for (ReChargeConfigBean configBean : vipConfigs) {
                            configBean.checked = false;
                        }
                        config.checked = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return vipConfigs.size();
        }

    }

    /**
     * Linear scan that returns the first checked plan's price, or 0 when none is checked, such as
     * before configs arrive.
     */
    private int getCheckedPrice() {
        for (ReChargeConfigBean bean : vipConfigs) {
            if (bean.checked) {
                return bean.brcPrice;
            }
        }
        return 0;
    }

    private class BuyVipViewHolder extends RecyclerView.ViewHolder {

        private BuyVipItemView vipItemView;

        public BuyVipViewHolder(View itemView) {
            super(itemView);
            vipItemView = itemView.findViewById(R.id.vipview);
        }

    }

    /**
     * Order of steps: the order must exist first, because both sign requests need its id.
     */
    private void submitOrder() {
        //首先获去订单号
        if (TextUtils.isEmpty(shopType)) {
            return;
        }
        showProgress("生成订单...");
        // The price goes as a string, e.g. 30 becomes "30". The channel sent here picks the sign
        // request below.
        addDisposable(NetworkApi.Recharge.saveRechargeOrder(shopType, payChannel, getCheckedPrice() + "")
                .subscribeWith(new ApiObserver<ReChageOrderBean>(getPageContext()) {
                    @Override
                    public void onSuccess(ReChageOrderBean bean) {
                        dismissProgress();
                        selectedOrder = bean;
                        // Any value other than the Alipay one, including the WeChat default, takes
                        // the WeChat path.
                        if (payChannel.equals("PAY_CHANNEL_ALIPAY")) {
                            requestAlipaySign(bean.id);
                        } else {
                            requestWxSign(bean.id);
                        }
                    }

                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        dismissProgress();
                    }
                }));
    }

    private void requestWxSign(String orderId) {
        showProgress("获取签名...");
        addDisposable(NetworkApi.Pay.getWxPaySign(orderId, shopType).subscribeWith(new ApiObserver<String>(getPageContext()) {
            @Override
            public void onSuccess(String s) {
                dismissProgress();
                sendWxPay(s);
            }

            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
                dismissProgress();
            }
        }));
    }

    private void sendWxPay(String s) {
        try {
            // The sign response is a JSON string parsed with the app's Gson, and its fields are
            // copied one for one into the PayReq. Any exception from parsing or sending is only
            // printed, with no toast.
            SignResult result = RetrofitClient.createGson().fromJson(s, SignResult.class);
            PayReq req = new PayReq();
            req.appId = result.appid;
            req.partnerId = result.partnerid;
            req.prepayId = result.prepayid;
            req.packageValue = result.packageName;
            req.nonceStr = result.noncestr;
            req.timeStamp = result.timestamp;
            req.sign = result.sign;
            // Tags the request with "BuyVip", the same name as the event tag handled in
            // onMainThreadEvent.
            req.extData = "BuyVip";
            wxApi.sendReq(req);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestAlipaySign(String orderId) {
        showProgress("获取签名...");
        addDisposable(NetworkApi.Pay.getAlipaySign(orderId, shopType).subscribeWith(new ApiObserver<String>(getPageContext()) {
            @Override
            public void onSuccess(String s) {
                dismissProgress();
                startAlipay(s);
            }

            @Override
            public void onFailure(ErrorResult result) {
                showToast(result.message);
                dismissProgress();
            }
        }));
    }

    private void startAlipay(final String orderInfo) {
        // payV2 blocks until the payment ends, so it runs on a new thread and its result is handed
        // to the handler instead of touching views here.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getHostActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                // what = 1 is the only case the handler acts on.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onMainThreadEvent(EventHolder event) {
        super.onMainThreadEvent(event);
        switch (event.getEventTag()) {
            // Opens the same success page, with the same arguments, as the Alipay success path.
            case BuyVip:
                //跳到成功页面
                startFragment(PaySuccessFragment.newInstance(getCheckedPrice() + "",
                        PaySuccessFragment.TYPE_MEMBER, selectedOrder.id, true));
                break;
        }
    }

}
