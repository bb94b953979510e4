/*
 * Shows one exchangeable goods item and takes the user through exchanging or paying for it.
 * onViewCreated binds the views and starts loadGoodsDetail, which stores the result in goods and
 * draws it with fillGoodsInfo. Only then does the buy button get a listener, so the confirm dialog
 * can only open once goods is set. Confirming may create an order, which is kept in order for the
 * pay dialog. The channel chosen there is held in payChannel and read by doPay. Alipay results
 * come back through messageHandler and the Pay event through onMainThreadEvent, and each success
 * ends in showPaySuccessDialog.
 */
package cn.lannevo.baba.fragment.integral;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannevo.baba.App;
import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.domain.PayResult;
import cn.lannevo.baba.domain.SignResult;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.RetrofitClient;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.ap.ApGoodsBean;
import cn.lannevo.baba.network.result.ap.ApOrderBean;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

/**
 * Detail page for one exchangeable goods item, looked up by the id passed to newInstance. Buying
 * follows one of three paths. A goods type other than "GOLD" is exchanged in a single call. A
 * "GOLD" item always creates an order first. That order is then paid from the balance when bagMoney is
 * 0, or paid through the pay dialog when it is not.
 */
public class IntegralGoodDetailFragment extends BaseFragment {
    /**
     * Read from the arguments under key "GOOD" in onViewCreated. It is used to load the detail
     * and, for non-"GOLD" goods, as the exchange id.
     */
    private String goodId;
    /**
     * Null until loadGoodsDetail succeeds. If that request fails it stays null, but then
     * fillGoodsInfo never runs and no buy listener reads it.
     */
    private ApGoodsBean goods;
    /**
     * Set only on the "GOLD" path with a nonzero bagMoney, right before showPayDialog. The
     * balance-only path pays apOrderBean directly and leaves this field untouched. showPayDialog
     * and doPay both dereference it.
     */
    private ApOrderBean order;

    // head
    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;

    private CircleImageView headImage;
    private TextView nameText;
    private ImageView typeIcon;
    private TextView priceText;

    private TextView ticketNameText;
    private TextView ticketRangeText;
    private TextView ticketDescText;
    private TextView ticketEndTimeText;

    private ImageView shortageIcon;
    private TextView buyButton;
    /**
     * Each dialog is created once and reused, but its content view is inflated again on every
     * show, so listeners and texts are rebuilt each time.
     */
    private Dialog confirmDialog;
    private Dialog successDialog;

    private LinearLayout payTopLayout;
    private TextView payTipText;
    private LinearLayout babaPayLayout;
    private TextView babaStateText;
    private ImageView babaSelectIcon;
    private LinearLayout alipayLayout;
    private ImageView alipaySelectIcon;
    private LinearLayout wechatLayout;
    private ImageView wechatSelectIcon;
    private ImageView cancelIcon;
    private ImageView payIcon;
    private Dialog payDialog;
    /**
     * Holds one of "BABAPAY", "PAY_CHANNEL_WX" or "PAY_CHANNEL_ALIPAY". It is reset to "BABAPAY"
     * every time the pay dialog opens, through performClick.
     */
    private volatile String payChannel = "BABAPAY";

    // 支付宝回调
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, and only startAlipayPay sends it; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    // msg.obj is the map returned by PayTask.payV2. PayResult parses it and
                    // exposes the status string.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showPaySuccessDialog();
                        Toast.makeText(getHostActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status, a cancel included, only shows a toast. The pay dialog
                        // stays open, so the user can pick a channel and try again.
                        Toast.makeText(getHostActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * The id goes into the arguments so that onViewCreated can read it back under the same "GOOD"
     * key.
     */
    public static IntegralGoodDetailFragment newInstance(String goodId) {
        Bundle args = new Bundle();
        args.putString("GOOD", goodId);
        IntegralGoodDetailFragment fragment = new IntegralGoodDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_integral_good_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is only populated when the fragment is built through newInstance.
        goodId = getArguments().getString("GOOD");

        // head
        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);

        // body
        headImage = findViewSafe(R.id.iv_personal_head);
        nameText = findViewSafe(R.id.tv_name);
        typeIcon = findViewSafe(R.id.iv_type);
        priceText = findViewSafe(R.id.tv_price);

        ticketNameText = findViewSafe(R.id.tv_ticket_name);
        ticketRangeText = findViewSafe(R.id.tv_ticket_range);
        ticketDescText = findViewSafe(R.id.tv_ticket_des);
        ticketEndTimeText = findViewSafe(R.id.tv_ticket_end_time);

        shortageIcon = findViewSafe(R.id.iv_buzu);
        buyButton = findViewSafe(R.id.iv_buy);

        initLeftButton();
        setTitleText("商品详情");

        // This runs after every view is bound, because its success callback writes straight into
        // those views.
        loadGoodsDetail();
    }

    /**
     * This reuses the dialog_pay_success layout with a new title and tip. Here iv_see_detail acts
     * as cancel and iv_close acts as confirm, so the ids do not match their roles.
     */
    protected void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new Dialog(getHostActivity(), R.style.dialog);
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_pay_success, null);
        ImageView cancelButton = contentView.findViewById(R.id.iv_see_detail);
        ImageView confirmButton = contentView.findViewById(R.id.iv_close);
        TextView tipText = contentView.findViewById(R.id.tv_tip);
        TextView titleText = contentView.findViewById(R.id.tv_title);
        titleText.setText("提示");
        tipText.setText("确认兑换吗？");
        cancelButton.setImageResource(R.drawable.bt_cancle);
        confirmButton.setImageResource(R.drawable.bt_sure);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog closes before any request starts, and a progress dialog
                // covers the wait from then on.
                confirmDialog.dismiss();
                // Non-"GOLD" goods are exchanged by goodId alone. No order or payment is involved,
                // and success goes straight to the success dialog.
                if (!goods.goodsType.equals("GOLD")) {
                    showProgress("正在请求...");
                    addDisposable(NetworkApi.Shop.exchangeApGoods(goodId)
                            .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                                @Override
                                public void onFailure(ErrorResult result) {
                                    showToast(result.message);
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    dismissProgress();
                                    showPaySuccessDialog();
                                }
                            }));
                } else {
                    /**
                     * 复合商品及 纯金币
                     */
                    showProgress("生成订单...");
                    // The order is requested with goods.id from the loaded bean, not with goodId.
                    // The "生成订单..." progress stays up through the order request and, on the
                    // balance path, through the following appPay call too.
                    addDisposable(NetworkApi.Shop.getApOrder(goods.id).subscribeWith(new ApiObserver<ApOrderBean>(getPageContext()) {
                        @Override
                        public void onFailure(ErrorResult result) {
                            showToast(result.message);
                            dismissProgress();
                        }

                        @Override
                        public void onSuccess(ApOrderBean apOrderBean) {
                            // bagMoney 0 means there is no cash part, so the new order is paid at
                            // once from the balance. Only the inner callbacks dismiss the progress
                            // dialog here.
                            if (goods.bagMoney == 0) {
                                // 纯金币 直接校验
                                addDisposable(NetworkApi.GoldOrder.appPay(apOrderBean.id)
                                        .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                                            @Override
                                            public void onFailure(ErrorResult result) {
                                                showToast(result.message);
                                                dismissProgress();
                                            }

                                            @Override
                                            public void onSuccess(Boolean aBoolean) {
                                                dismissProgress();
                                                showPaySuccessDialog();
                                            }
                                        }));
                            } else {
                                // 复合商品 pay
                                dismissProgress();
                                // The order must be stored before showPayDialog, which reads its
                                // balance and price fields.
                                order = apOrderBean;
                                showPayDialog();
                            }
                        }
                    }));
                }
            }
        });

        confirmDialog.setContentView(contentView);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();

        // The width is changed after show(), once the window exists. It is set to the display
        // width, so the dialog spans the screen.
        Display d = getHostActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = confirmDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        confirmDialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * Reached from every success path: a direct exchange or balance payment, Alipay result "9000", and the Pay
     * event. It closes the pay dialog first, so only the success dialog remains.
     */
    protected void showPaySuccessDialog() {
        // The pay dialog may still be open when success arrives from Alipay or the Pay event, so
        // it is closed here.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }

        if (successDialog == null) {
            successDialog = new Dialog(getHostActivity(), R.style.dialog);
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_pay_success, null);
        ImageView seeDetailIcon = contentView.findViewById(R.id.iv_see_detail);
        ImageView closeIcon = contentView.findViewById(R.id.iv_close);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        });

        seeDetailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }

                // After closing, the page continues to the ticket list.
                startFragment(MyTicketsFragment.newInstance());
            }
        });

        successDialog.setContentView(contentView);
        successDialog.setCancelable(true);
        successDialog.setCanceledOnTouchOutside(true);
        successDialog.show();

        Display d = getHostActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = successDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        successDialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * Precondition: goods and order are both non-null, which only the cash path of
     * showConfirmDialog guarantees.
     */
    protected void showPayDialog() {
        if (payDialog == null) {
            payDialog = new Dialog(getHostActivity(), R.style.dialog);
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_pay, null);

        payTopLayout = contentView.findViewById(R.id.ll_top);
        payTipText = contentView.findViewById(R.id.tv_pay_tip);
        babaPayLayout = contentView.findViewById(R.id.ll_baba_pay);
        babaStateText = contentView.findViewById(R.id.tv_baba_state);
        babaSelectIcon = contentView.findViewById(R.id.iv_baba_sel);
        alipayLayout = contentView.findViewById(R.id.ll_alipay);
        alipaySelectIcon = contentView.findViewById(R.id.iv_alipay_sel);
        wechatLayout = contentView.findViewById(R.id.ll_wechat_pay);
        wechatSelectIcon = contentView.findViewById(R.id.iv_wechat_sel);
        cancelIcon = contentView.findViewById(R.id.iv_cancle);
        payIcon = contentView.findViewById(R.id.iv_pay);

        // The amount shown comes from goods.bagMoney, not from the order's price.
        payTipText.setText("请支付" + goods.bagMoney + "元完成兑换");
        // The hint shows when the balance is below the order price. For example, a balance of 5
        // against a price of 8 makes it visible, while 8 against 8 keeps it invisible. It does not
        // stop the user from choosing that row.
        babaStateText.setVisibility(order.bgoAccountBlance < order.bgoOrderPrice ? View.VISIBLE : View.INVISIBLE);

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
            }
        });

        babaPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babaSelectIcon.setImageResource(R.drawable.checked);
                wechatSelectIcon.setImageResource(R.drawable.checked_un);
                alipaySelectIcon.setImageResource(R.drawable.checked_un);

                payChannel = "BABAPAY";
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babaSelectIcon.setImageResource(R.drawable.checked_un);
                wechatSelectIcon.setImageResource(R.drawable.checked);
                alipaySelectIcon.setImageResource(R.drawable.checked_un);

                payChannel = "PAY_CHANNEL_WX";
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babaSelectIcon.setImageResource(R.drawable.checked_un);
                wechatSelectIcon.setImageResource(R.drawable.checked_un);
                alipaySelectIcon.setImageResource(R.drawable.checked);

                payChannel = "PAY_CHANNEL_ALIPAY";
            }
        });

        // 默认选择拍拍券
        babaPayLayout.performClick();

        payIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPay();
            }
        });

        payDialog.setContentView(contentView);
        payDialog.setCancelable(true);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.show();

        Display d = getHostActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = payDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        payDialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * On failure only a toast appears; goods stays null and the buy button keeps no listener.
     */
    private void loadGoodsDetail() {
        addDisposable(NetworkApi.Shop.getApGoodsById(goodId)
                .subscribeWith(new ApiObserver<ApGoodsBean>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                    }

                    @Override
                    public void onSuccess(ApGoodsBean apGoodsBean) {
                        goods = apGoodsBean;
                        fillGoodsInfo();
                    }
                }));
    }

    /**
     * Called only from loadGoodsDetail's success callback, with goods already set. goodsType picks
     * both the currency shown and the user balance it is compared against.
     */
    private void fillGoodsInfo() {
        ImageLoader.loadThumbnail(getHostActivity(), goods.bagImgUrl, headImage);
        nameText.setText(goods.bagName);

        if (goods.goodsType.equals("GOLD")) {
            typeIcon.setImageResource(R.drawable.jinyuanbao);
            // The cash part is added only when bagMoney > 0. For example, bagGold 100 with
            // bagMoney 5 gives "金币:100+5元", and with bagMoney 0 it gives "金币:100".
            priceText.setText("金币:" + goods.bagGold + (goods.bagMoney > 0 ? "+" + goods.bagMoney + "元" : ""));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog();
                }
            });

            // The check uses the cached user from UserManager, not a fresh balance from the
            // server.
            if (UserManager.getInstance().getUser().buCoin < goods.bagGold) {
                shortageIcon.setVisibility(View.VISIBLE);
                shortageIcon.setImageResource(R.drawable.paipaibibuzu);
                // The shortage icon takes the button's place once it is GONE. The text, enabled
                // and colour changes below apply to the hidden button.
                buyButton.setVisibility(View.GONE);

                buyButton.setText("金币不足");
                buyButton.setEnabled(false);
                buyButton.setTextColor(getHostResources().getColor(R.color.divider));
            }
        } else {
            typeIcon.setImageResource(R.drawable.jifen_icon);
            // Non-"GOLD" goods are priced in points from bagPrice, with the same optional cash
            // suffix.
            priceText.setText("积分:" + goods.bagPrice + (goods.bagMoney > 0 ? "+" + goods.bagMoney + "元" : ""));

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog();
                }
            });

            // Points are compared against bagPrice in the same way as coins against bagGold above.
            if (UserManager.getInstance().getUser().buPoint < goods.bagPrice) {
                shortageIcon.setVisibility(View.VISIBLE);
                shortageIcon.setImageResource(R.drawable.jifenbuzu);
                buyButton.setVisibility(View.GONE);

                buyButton.setText("积分不足");
                buyButton.setEnabled(false);
                buyButton.setTextColor(getHostResources().getColor(R.color.divider));
            }
        }

        ticketRangeText.setText(goods.couponAddress);
        ticketDescText.setText(goods.couponUsageDesc);
        // couponDays is shown as a count of days, for example 30 becomes "30天".
        ticketEndTimeText.setText(goods.couponDays + "天");
    }

    /**
     * "BABAPAY" pays the order from the balance on the server with no third-party payment. The other two
     * channels first fetch a sign string for order.id.
     */
    private void doPay() {
        // A channel value outside the three cases does nothing, but only those three are ever
        // assigned.
        switch (payChannel) {
            case "BABAPAY":
                showProgress("支付中...");
                // The balance path needs no sign. Success goes straight to the success dialog,
                // which also closes the pay dialog.
                addDisposable(NetworkApi.GoldOrder.appPay(order.id)
                        .subscribeWith(new ApiObserver<Boolean>(getPageContext()) {
                            @Override
                            public void onFailure(ErrorResult result) {
                                showToast(result.message);
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                dismissProgress();
                                showPaySuccessDialog();
                            }
                        }));
                break;
            case "PAY_CHANNEL_WX":
                requestWxPay(order.id);
                break;
            case "PAY_CHANNEL_ALIPAY":
                requestAlipayPay(order.id);
                break;
        }
    }

    // 微信支付
    private void requestWxPay(String orderId) {
        showProgress("获取签名...");
        // Both third-party channels send the same type string together with the order id.
        addDisposable(NetworkApi.Pay.getWxPaySign(orderId, "RECHAGE_TYPE_GOLDGOODS")
                .subscribeWith(new ApiObserver<String>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(String signInfo) {
                        dismissProgress();
                        startWxPay(signInfo);
                    }
                }));
    }

    /**
     * signInfo is a JSON string parsed with Gson into SignResult, and its fields are copied one to
     * one into the WeChat PayReq. No result is read here; sendReq only hands the request to the
     * WeChat app.
     */
    private void startWxPay(String signInfo) {
        try {
            SignResult result = RetrofitClient.createGson()
                    .fromJson(signInfo, SignResult.class);
            PayReq req = new PayReq();
            req.appId = result.appid;        // 应用ID
            req.partnerId = result.partnerid;
            req.prepayId = result.prepayid;  // 预支付交易会话ID
            req.packageValue = result.packageName;
            req.nonceStr = result.noncestr;  // 随机字符串
            req.timeStamp = result.timestamp;     // 时间戳
            req.sign = result.sign;
            req.extData = "Pay";
            App.wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("解析错误");
        }
    }

    // 支付宝支付
    private void requestAlipayPay(String orderId) {
        showProgress("获取签名...");
        addDisposable(NetworkApi.Pay.getAlipaySign(orderId, "RECHAGE_TYPE_GOLDGOODS")
                .subscribeWith(new ApiObserver<String>(getPageContext()) {
                    @Override
                    public void onFailure(ErrorResult result) {
                        showToast(result.message);
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(String signInfo) {
                        dismissProgress();
                        startAlipayPay(signInfo);
                    }
                }));
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to messageHandler with what = 1, because dialogs cannot be shown from this worker
     * thread.
     */
    private void startAlipayPay(final String signInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getHostActivity());
                Map<String, String> result = alipay.payV2(signInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only the Pay tag is handled here, and it leads to the success dialog; other tags are
     * ignored.
     */
    @Override
    public void onMainThreadEvent(EventHolder holder) {
        switch (holder.getEventTag()) {
            case Pay:
                showPaySuccessDialog();
                break;
        }
    }
}
