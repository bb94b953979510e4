/*
 * Drives checkout for one vending order. It shows the order and whether the user's balance covers
 * it, and it opens GameChooseTicketFragment to pick a coupon, which the server then applies to
 * reprice the order. It then pays by balance, WeChat or Alipay, as payChannel says. Each coupon
 * reply replaces the order field, and every later price shown or paid reads from that field.
 * selectedTicketId is set or cleared only by the coupon replies, and it decides whether the coupon
 * row shows a count or the discount. Alipay results come back through payHandler, and a Pay event
 * in onMainThreadEvent also leads to the success page.
 */
package cn.lannevo.baba.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannevo.baba.App;
import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.domain.PayResult;
import cn.lannevo.baba.domain.SignResult;
import cn.lannevo.baba.fragment.other.PaySuccessFragment;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.RetrofitClient;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.order.OrderBean;
import cn.lannevo.baba.network.result.ticket.UnUseablTicket;
import cn.lannevo.baba.util.logger.Logger;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;
import java.util.Map;

public class GamePayFragment extends BaseFragment {

    private ImageView backIcon;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightIcon;
    private TextView goodsNameText;
    private TextView priceText;
    private LinearLayout ticketLayout;
    private TextView ticketTipText;
    private TextView ticketText;
    private ImageView chooseTicketIcon;
    private LinearLayout babaPayLayout;
    private TextView babaStateText;
    private ImageView babaSelIcon;
    private LinearLayout wechatPayLayout;
    private ImageView wechatSelIcon;
    private LinearLayout alipayLayout;
    private ImageView alipaySelIcon;
    private ImageView payButton;
    private TextView payPriceText;

    /**
     * Coupon applied to the order, or null. It is set only after useUserCoupon succeeds and
     * cleared only after unUseUserCoupon succeeds. A BARGIN order cannot be paid while it is
     * empty.
     */
    private String selectedTicketId = null;
    /**
     * Starts as the order from the arguments and is replaced by the OrderBean each coupon reply
     * returns, so prices shown and paid come from the latest server pricing.
     */
    private volatile OrderBean order;
    /**
     * Holds one of the three channel strings set by the payment rows. bindClickListeners clicks
     * the balance row, so balance pay is the starting choice.
     */
    private volatile String payChannel = "BABAPAY";

    /**
     * The order travels as a Serializable under "SCANRESULT", and onViewCreated casts it back, so
     * OrderBean has to stay Serializable.
     */
    public static GamePayFragment newInstance(OrderBean order) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SCANRESULT", order);
        GamePayFragment fragment = new GamePayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_game_pay;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        order = (OrderBean) getArguments().getSerializable("SCANRESULT");
        backIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        goodsNameText = findViewSafe(R.id.tv_goods_name);
        priceText = findViewSafe(R.id.tv_goods_price);
        ticketLayout = findViewSafe(R.id.ll_ticket);
        ticketTipText = findViewSafe(R.id.tv_ticket_tip);
        ticketText = findViewSafe(R.id.tv_ticket);
        chooseTicketIcon = findViewSafe(R.id.iv_choose_ticket);
        babaPayLayout = findViewSafe(R.id.ll_baba_pay);
        babaStateText = findViewSafe(R.id.tv_baba_state);
        babaSelIcon = findViewSafe(R.id.iv_baba_sel);
        wechatPayLayout = findViewSafe(R.id.ll_wechat_pay);
        wechatSelIcon = findViewSafe(R.id.iv_wechat_sel);
        alipayLayout = findViewSafe(R.id.ll_alipay);
        alipaySelIcon = findViewSafe(R.id.iv_alipay_sel);
        payButton = findViewSafe(R.id.tv_go);
        payPriceText = findViewSafe(R.id.tv_pay_price);
        setTitleText("支付");
        initLeftButton();
        // bindClickListeners runs its simulated balance-row click here. That click touches only
        // the icons and payChannel, so it does not depend on showOrderInfo having run.
        bindClickListeners();
        showOrderInfo();
    }

    /**
     * Writes the coupon count only while no coupon is applied. onResume runs before the
     * useUserCoupon reply arrives, so this check stops a late count from overwriting the discount
     * text.
     */
    private void loadTickets () {
        addDisposable(NetworkApi.Ticket.getUsableTickets(order.id).subscribeWith(new ApiObserver<List<UnUseablTicket>>
                (getPageContext()) {
            @Override
            public void onFailure(ErrorResult result) {
                if (selectedTicketId == null) {
                    ticketText.setTextColor(Color.parseColor("#333333"));
                    ticketText.setText("无可用优惠券");
                }
            }

            @Override
            public void onSuccess(List<UnUseablTicket> tickets) {
                if (selectedTicketId == null) {
                    ticketText.setTextColor(Color.parseColor("#333333"));
                    if (tickets.size() == 0) {
                        ticketText.setText("无可用优惠券");
                    } else {
                        ticketText.setText(tickets.size() + "张可用优惠券");
                    }
                }
            }
        }));
    }

    private void showOrderInfo() {
        goodsNameText.setText(order.bcoGoodName);
        priceText.setText("￥  " + formatTwoDecimals(order.bcoRealPrice));
        payPriceText.setText("支付" + formatTwoDecimals(order.bcoRealPrice) + "元");
        // MARQUEE and ROUTIN orders hide the coupon row. BARGIN orders keep the row but replace
        // the price with the rule that only the special coupon applies, which submitPayment
        // enforces.
        if (order.bvmType.equals("MARQUEE") || order.bvmType.equals("ROUTIN")) {
            ticketLayout.setVisibility(View.GONE);
        } else if (order.bvmType.equals("BARGIN")) {
            priceText.setText("仅限使用0.1元特价券购买本商品");
        }

        // Shown when the balance is below the price; a balance equal to the price pays in full.
        if (order.bcoRealPrice > UserManager.getInstance().getUser().buBanlance) {
            babaStateText.setVisibility(View.VISIBLE);
        } else {
            babaStateText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindClickListeners() {
        ticketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0x83e is the one onActivityResult matches. The current selection is
                // passed so the chooser can precheck it, and bcoVmPrice becomes a string by
                // concatenation.
                FragmentHolderActivity.startForResult(getHostActivity(),
                        GameChooseTicketFragment.newInstance(order.id, selectedTicketId,
                                order.bcoVmPrice + ""), 0x83e);
            }
        });

        babaPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babaSelIcon.setImageResource(R.drawable.checked);
                wechatSelIcon.setImageResource(R.drawable.checked_un);
                alipaySelIcon.setImageResource(R.drawable.checked_un);
                payChannel = "BABAPAY";
            }
        });

        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babaSelIcon.setImageResource(R.drawable.checked_un);
                wechatSelIcon.setImageResource(R.drawable.checked);
                alipaySelIcon.setImageResource(R.drawable.checked_un);
                payChannel = "PAY_CHANNEL_WX";
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babaSelIcon.setImageResource(R.drawable.checked_un);
                wechatSelIcon.setImageResource(R.drawable.checked_un);
                alipaySelIcon.setImageResource(R.drawable.checked);
                payChannel = "PAY_CHANNEL_ALIPAY";
            }
        });

        // Simulates a tap so the balance row starts checked and payChannel agrees with it. The
        // listener must already be set before this call.
        babaPayLayout.performClick();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPayment();
            }
        });
    }

    private void submitPayment() {
        // A BARGIN order needs an applied coupon before any channel is tried.
        if (order.bvmType.equals("BARGIN") && TextUtils.isEmpty(selectedTicketId)) {
            showToast("必须使用0.1元特价券!");
            return;
        }
        // There is no default branch, because payChannel only ever holds one of these three values
        // from the row listeners.
        switch (payChannel) {
            case "BABAPAY" :
                showProgress("支付中...");
                addDisposable(NetworkApi.Order.appPay(order.id).subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        dismissProgress();
                        showToast(result.message);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        dismissProgress();
                        // Balance payment finishes with this one server call and opens the success
                        // page inside this activity with the last flag false. The external
                        // channels pass true instead.
                        startFragment(PaySuccessFragment.newInstance(formatTwoDecimals(order.bcoRealPrice),
                                PaySuccessFragment.TYPE_PAY, order.id, false));
                    }
                }));
                break;
            case "PAY_CHANNEL_WX" :
                // A price of zero, as after a free-order coupon, is refused for external payment,
                // and the user is told to pay from the balance instead.
                if (order.bcoRealPrice == 0) {
                    showToast("请使用吧吧支付！");
                    return;
                }
                requestWechatPay(order.id);
                break;
            case "PAY_CHANNEL_ALIPAY" :
                if (order.bcoRealPrice == 0) {
                    showToast("请使用吧吧支付！");
                    return;
                }
                requestAlipayPay(order.id);
                break;
        }
    }

    private void requestWechatPay(String orderId) {
        showProgress("获取签名...");
        addDisposable(NetworkApi.Pay.getWxPaySign(orderId, "RECHAGE_TYPE_VMGOODS")
                .subscribeWith(new ApiObserver<String>
                        (getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissProgress();
                        startWechatPay(result);
                    }
                }));
    }

    private void startWechatPay(String result) {
        // The sign reply is a JSON string whose fields are copied one by one into PayReq. Any
        // exception from parsing or sending is only printed, and the screen stays as it is.
        try {
            /* 调起微信支付 */
            SignResult signResult = RetrofitClient.createGson().fromJson(result, SignResult.class);
            PayReq req = new PayReq();
            req.appId = signResult.appid;
            req.partnerId = signResult.partnerid;
            req.prepayId = signResult.prepayid;
            req.packageValue = signResult.packageName;
            req.nonceStr = signResult.noncestr;
            req.timeStamp = signResult.timestamp;
            req.sign = signResult.sign;
            req.extData = "Pay";
            // sendReq only launches the WeChat request; nothing in this method waits for the
            // payment outcome.
            App.wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAlipayPay(String orderId) {
        showProgress("获取签名...");
        addDisposable(NetworkApi.Pay.getAlipaySign(orderId, "RECHAGE_TYPE_VMGOODS")
                .subscribeWith(new ApiObserver<String>
                        (getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissProgress();
                        startAlipayPay(result);
                    }
                }));
    }

    private void startAlipayPay(final String result) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getHostActivity());
                // payV2 returns only when the Alipay flow ends, so it runs on a new thread. The
                // result map is posted to payHandler rather than touching views from here.
                Map<String, String> resultMap = alipay.payV2(result, true);
                Log.i("msp", resultMap.toString());
                Message msg = new Message();
                msg.what = 0x01;
                msg.obj = resultMap;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that constructed the fragment, not on the payment thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success. Every other status, whatever its
                    // cause, shows the cancel toast and leaves the screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getHostActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        // finish only schedules the close, so the activity can still start the
                        // success page right after it.
                        getHostActivity().finish();
                        FragmentHolderActivity.start(getHostActivity(),
                                PaySuccessFragment.newInstance(formatTwoDecimals(order.bcoRealPrice),
                                PaySuccessFragment.TYPE_PAY, order.id, true));
                    } else {
                        Toast.makeText(getHostActivity(), "支付取消", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");
        // Runs on every resume, including the return from the coupon chooser, so the coupon count
        // is refreshed each time. loadTickets leaves the text alone while a coupon is applied.
        loadTickets();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x83e && resultCode == Activity.RESULT_OK) {
            // An empty or missing id is ignored and keeps the current coupon in place.
            final String result = data.getStringExtra("TICKETID");
            if (!TextUtils.isEmpty(result)) {
                showProgress("更新订单信息....");
                // useUserCoupon with a coupon id returns the repriced order. selectedTicketId
                // changes only on success, so a failure keeps the previous state.
                addDisposable(NetworkApi.Order.useUserCoupon(order.id, result).subscribeWith(new ApiObserver<OrderBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        dismissProgress();
                        showToast(result.message);
                    }

                    @Override
                    public void onSuccess(OrderBean orderBean) {
                        dismissProgress();
                        order = orderBean;
                        showOrderInfo();
                        // showOrderInfo does not touch ticketText, so setting the selection after
                        // it does not change what the coupon row shows.
                        selectedTicketId = result;
                        ticketText.setTextColor(Color.parseColor("#F32C52"));
                        if (order.bcoRealPrice == 0) {
                            ticketText.setText("免单");
                        } else {
                            // The discount is the listed price minus the repriced one. For
                            // example, bcoVmPrice 5 and bcoRealPrice 3 show the formatted
                            // difference 2, while a repriced amount of 0 shows the free-order text
                            // instead.
                            ticketText.setText("-￥ " + formatTwoDecimals(order.bcoVmPrice - order.bcoRealPrice));
                        }
                    }
                }));
            }
        } else if (requestCode == 0x83e && resultCode == 3011) {
            // Result 3011 from the no-coupon row carries no Intent, so this branch never reads
            // data. It removes the coupon on the server and takes the returned order.
            addDisposable(NetworkApi.Order.unUseUserCoupon(order.id).subscribeWith(new ApiObserver<OrderBean>(getPageContext()) {
                @Override
                public void onFailure(ErrorResult result) {
                    dismissProgress();
                    showToast(result.message);
                }

                @Override
                public void onSuccess(OrderBean orderBean) {
                    dismissProgress();
                    order = orderBean;
                    showOrderInfo();
                    selectedTicketId = null;
                    // With selectedTicketId null again, reloading lets the row show the coupon
                    // count instead of the old discount.
                    loadTickets();
                }
            }));
        }
    }

    @Override
    public void onMainThreadEvent(EventHolder event) {
        super.onMainThreadEvent(event);
        switch (event.getEventTag()) {
            // A Pay event ends checkout the same way as an Alipay "9000" status: it finishes, then
            // opens the success page with the flag true.
            case Pay :
                getHostActivity().finish();
                FragmentHolderActivity.start(getHostActivity(),
                        PaySuccessFragment.newInstance(formatTwoDecimals(order.bcoRealPrice),
                                PaySuccessFragment.TYPE_PAY, order.id, true));
                break;
        }
    }
}
