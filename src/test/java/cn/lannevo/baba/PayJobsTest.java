/*
 * Robolectric tests of the payment jobs P1–P7: paying a scanned machine order with a coupon,
 * balance, WeChat or Alipay, buying a VIP plan, and watching an ad for gold. Static helpers build
 * the user's path (signed-in home, a saved order, the pay screen), and PayRulesTest reuses them.
 * WeChat traffic is observed by swapping App.wxApi for a recording proxy, which restoreWx puts
 * back after each test. SDK answers are injected either as a PayResp delivered to
 * WXPayEntryActivity or as a message to a fragment's private Handler. Orders are marked paid in
 * the backend data before the answer arrives, so later reads see a paid order.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.drink.DrinkHistoryFragment;
import cn.lannevo.baba.fragment.game.GamePayFragment;
import cn.lannevo.baba.fragment.other.PaySuccessFragment;
import cn.lannevo.baba.fragment.vip.GiftDetailFragment;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.order.OrderBean;
import cn.lannevo.baba.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayJobsTest extends AppTestBase {

    /**
     * The app's WeChat API as it was before watchWx replaced it; it stays null in tests that never
     * wrap it.
     */
    private IWXAPI realWx;

    /**
     * Runs after every test. Restoring only when a real API was saved keeps unwrapped tests from
     * writing null into the shared static.
     */
    @After
    public void restoreWx() {
        if (realWx != null) {
            App.wxApi = realWx;
        }
    }

    /**
     * A generic find-by-id, so the caller gets the view type it assigns to without a cast.
     */
    static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The pay screen for a scanned code, opened as the home screen opens it after a scan. */
    static Activity payScreen(String phone, String machine, String price) {
        // The order is saved through the app's own network API. Its first argument joins A, the
        // phone and the machine (for example A13800000001m3), so each phone and machine pair gets
        // its own code. The one-element array carries the asynchronous result out to the wait.
        Activity home = signedInHome(phone);
        final OrderBean[] order = {null};
        NetworkApi.Order.saveOrder("A" + phone + machine, "vg1", machine, "3.00", price)
                .subscribe(o -> order[0] = o);
        waitFor(() -> order[0] != null);
        // Clears the queue so startedActivity returns the pay screen and not something home
        // started earlier.
        shadowOf(home).clearNextStartedActivities();
        FragmentHolderActivity.start(home, GamePayFragment.newInstance(order[0]));
        Activity pay = startedActivity();
        // Waiting until the ticket line has text lets the pay screen's asynchronous loading finish
        // before tests read it.
        waitFor(() -> ((TextView) view(pay, R.id.tv_ticket)).length() > 0);
        return pay;
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // Robolectric does not route activity results on its own. This passes the finishing
        // screen's result code and intent to the starter's result callback, and it first asserts
        // that the screen really finished.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static Class<?> fragmentOf(Activity a) {
        return fragment(a).getClass();
    }

    /** Wraps the app's WeChat API so the requests handed to the real SDK are seen. */
    List<Object[]> watchWx() {
        // The returned list stays live; the proxy below appends to it as requests are sent.
        final List<Object[]> sent = new ArrayList<>();
        realWx = App.wxApi;
        App.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, args) -> {
                    // Every call is forwarded to the real API so the SDK behaves as before. Only
                    // sendReq is recorded, as the request object paired with the real call's
                    // return value.
                    Object r = m.invoke(realWx, args);
                    if (m.getName().equals("sendReq")) {
                        sent.add(new Object[]{args[0], r});
                    }
                    return r;
                });
        return sent;
    }

    /** WeChat answering a payment: a PayResp delivered to the app's entry activity. */
    static Activity wxPaid(String extData) {
        // Builds the bundle the SDK's receiving side expects: the response fields plus the token
        // that marks a message. errCode 0 reports success, and extData carries the tag the request
        // was sent with (Pay or BuyVip in these tests).
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.extData = extData;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.getInstance().getPackageName();
        // The entry activity is named explicitly as the target, so the answer goes to the app's
        // WXPayEntryActivity.
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx";
        args.bundle = bundle;
        // The test fails if the SDK could not send; otherwise the activity it started is returned.
        assertTrue(MMessageActV2.send(App.getInstance(), args));
        return startedActivity();
    }

    @Test
    public void couponReprices() { // P1
        // Machine m3 sells goods that accept only the special coupon, so the user's one matching
        // coupon is usable.
        Activity pay = payScreen("13800000001", "m3", "2.50");
        assertEquals("1张可用优惠券", text(pay, R.id.tv_ticket));
        view(pay, R.id.ll_ticket).performClick();
        Activity choose = startedActivity();
        RecyclerView usable = view(choose, R.id.recycle1), unusable = view(choose, R.id.recycle2);
        // One coupon is usable. Unusable coupons are drawn gray (0xFFAAAAAA), have no click
        // listener and state why they cannot be used.
        waitFor(() -> usable.getChildCount() == 1 && unusable.getChildCount() > 0);
        assertFalse(unusable.getChildAt(0).hasOnClickListeners());
        assertEquals(0xFFAAAAAA, ((TextView) unusable.getChildAt(0).findViewById(R.id.tv_type)).getCurrentTextColor());
        assertTrue(texts(unusable).contains("本商品仅限使用0.1元特价券"));
        usable.getChildAt(0).performClick();
        returnResult(choose, pay);
        // The 2.50 price less the 2.40 coupon leaves 0.10, and the ticket line shows that
        // discount.
        waitFor(() -> text(pay, R.id.tv_pay_price).equals("支付0.10元"));
        assertEquals("-￥ 2.40", text(pay, R.id.tv_ticket));

        view(pay, R.id.ll_ticket).performClick();
        Activity again = startedActivity();
        // Choosing not to use a coupon restores the full 2.50 and the count of usable coupons.
        view(again, R.id.ll_no_use).performClick();
        returnResult(again, pay);
        waitFor(() -> text(pay, R.id.tv_pay_price).equals("支付2.50元"));
        waitFor(() -> text(pay, R.id.tv_ticket).equals("1张可用优惠券"));
    }

    @Test
    public void balancePayment() { // P2
        Activity pay = payScreen("13800000001", "m1", "2.50");
        // User 13800000001 can pay 2.50, so the low-balance tip stays hidden; 13800000002 below
        // cannot, so it shows.
        assertEquals(View.INVISIBLE, view(pay, R.id.tv_baba_state).getVisibility());
        view(pay, R.id.tv_go).performClick();
        // Waits for either signal, since the success screen may be started before the pay screen
        // finishes.
        waitFor(() -> pay.isFinishing() || shadowOf(pay).peekNextStartedActivity() != null);
        Activity done = startedActivity();
        assertEquals(PaySuccessFragment.class, fragmentOf(done));
        assertEquals("￥2.50", text(done, R.id.tv_count));
        // The stored balance ends at 47.5 after 2.50 is taken, so it started at 50.
        assertEquals(47.5, user(this, "1001").get("buBanlance").getAsDouble(), 0.001);
        view(done, R.id.iv2).performClick();
        assertTrue(done.isFinishing());
        // iv2 on the success screen closes it and opens the drink history.
        assertEquals(DrinkHistoryFragment.class, fragmentOf(startedActivity()));

        Activity poor = payScreen("13800000002", "m1", "2.50");
        assertEquals(View.VISIBLE, view(poor, R.id.tv_baba_state).getVisibility());
        view(poor, R.id.tv_go).performClick();
        // An insufficient balance only produces a toast; the pay screen stays open.
        waitFor(() -> "余额不足，请充值或选择其他支付方式".equals(toast()));
        assertFalse(poor.isFinishing());
    }

    @Test
    public void wechatPayment() { // P3
        // The proxy is installed before the pay screen opens, so every request from it is
        // recorded.
        List<Object[]> sent = watchWx();
        Activity pay = payScreen("13800000001", "m1", "2.50");
        view(pay, R.id.ll_wechat_pay).performClick();
        view(pay, R.id.tv_go).performClick();
        // Exactly one sendReq is seen: a PayReq tagged Pay and signed, built from a prepay id. The
        // real call returned false in this environment, and the pay screen stays open.
        waitFor(() -> sent.size() == 1);
        PayReq req = (PayReq) sent.get(0)[0];
        assertEquals("Pay", req.extData);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.startsWith("wx") && req.sign.length() > 0);
        assertEquals(Boolean.FALSE, sent.get(0)[1]);
        assertFalse(pay.isFinishing());

        // The first stored order is marked PAYED before the answer is delivered, so any status
        // read after the answer sees it paid.
        JsonObject order = server.data().getAsJsonArray("orders").get(0).getAsJsonObject();
        order.addProperty("bcoPayState", "PAYED");
        // Emptied so the screens started from here on are the ones the payment answer causes.
        shadowOf(pay).clearNextStartedActivities();
        Activity entry = wxPaid("Pay");
        // The entry activity finishes after handing the answer on, and the pay screen finishes
        // too, which leaves the success screen.
        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());
        Activity done = startedActivity();
        assertEquals(PaySuccessFragment.class, fragmentOf(done));
        waitFor(() -> text(done, R.id.tv_state).contains("本次消费2.50元"));
    }

    @Test
    public void alipayPayment() throws Exception { // P4
        Activity pay = payScreen("13800000001", "m1", "2.50");
        view(pay, R.id.ll_alipay).performClick();
        view(pay, R.id.tv_go).performClick();
        // Here the Alipay request ends with the cancel toast, and the pay screen stays open.
        waitFor(() -> "支付取消".equals(toast()));
        assertFalse(pay.isFinishing());

        // The SDK's result map for a finished payment, read where the app reads the SDK's answer.
        shadowOf(pay).clearNextStartedActivities();
        // payHandler is the fragment's private Handler. Posting message 0x01 with a resultStatus
        // of 9000 feeds the result map straight into the code that reads it.
        Handler payHandler = field(fragment(pay), "payHandler");
        Message.obtain(payHandler, 0x01, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        waitFor(pay::isFinishing);
        assertEquals("支付成功", toast());
        assertEquals(PaySuccessFragment.class, fragmentOf(startedActivity()));
    }

    /** Home, then the VIP hub, then its buy-VIP screen. */
    static Activity buyVip() {
        // iv_left on home opens the VIP hub, and iv_buy opens its three plans. The second plan is
        // clicked, and the tests below show it is the level-two plan at 68.
        Activity home = signedInHome("13800000001");
        view(home, R.id.iv_left).performClick();
        Activity hub = startedActivity();
        view(hub, R.id.iv_buy).performClick();
        Activity buy = startedActivity();
        RecyclerView plans = view(buy, R.id.recycle);
        waitFor(() -> plans.getChildCount() == 3);
        assertTrue(texts(plans).contains("二级会员\n每月10张2元抵用券\n68元"));
        plans.getChildAt(1).findViewById(R.id.vipview).performClick();
        return buy;
    }

    @Test
    public void buyVipPlan() { // P5
        Activity buy = buyVip();
        // WeChat is tapped and then Alipay, so the later choice wins and the saved recharge order
        // records Alipay.
        view(buy, R.id.ll_wechat_pay).performClick();
        view(buy, R.id.ll_alipay).performClick();
        view(buy, R.id.tv_go).performClick();
        waitFor(() -> "支付取消".equals(toast()));
        // The recharge order the backend stored must carry the plan, channel and price chosen on
        // screen.
        JsonObject order = server.data().getAsJsonArray("rechargeOrders").get(0).getAsJsonObject();
        assertEquals("VIP_LV2", order.get("broOrderType").getAsString());
        assertEquals("PAY_CHANNEL_ALIPAY", order.get("broPayMethod").getAsString());
        assertEquals(68, order.get("broOrderPrice").getAsInt());
        view(buy, R.id.tv_tip).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void successPage() throws Exception { // P6
        Activity buy = buyVip();
        view(buy, R.id.ll_wechat_pay).performClick();
        view(buy, R.id.tv_go).performClick();
        // Once the fragment's selectedOrder is set, the recharge order exists, so marking it paid
        // does not race its creation.
        waitFor(() -> field(fragment(buy), "selectedOrder") != null);
        server.data().getAsJsonArray("rechargeOrders").get(0).getAsJsonObject().addProperty("broPayState", "PAYED");
        // The BuyVip tag leads to a success screen titled for buying VIP, showing the plan price.
        // Its state line fills only after a later load, so it is waited for.
        wxPaid("BuyVip");
        Activity done = startedActivity();
        assertEquals("购买会员", text(done, R.id.tv_title));
        assertEquals("￥68", text(done, R.id.tv_count));
        waitFor(() -> text(done, R.id.tv_state).equals("*温馨提示:二级会员已开通"));
        // Back finishes the success screen; clicking iv2 afterwards still starts the gift detail
        // screen.
        done.onBackPressed();
        assertTrue(done.isFinishing());
        view(done, R.id.iv2).performClick();
        assertTrue(done.isFinishing());
        assertEquals(GiftDetailFragment.class, fragmentOf(startedActivity()));
    }

    @Test
    public void watchAdForGold() { // P7
        Activity home = signedInHome("13800000001");
        view(home, R.id.rl_get_money).performClick();
        Activity ad = startedActivity();
        ImageView image = view(ad, R.id.iv);
        // Waits until the image holds a Glide drawable, that is, until the ad image has loaded.
        waitFor(() -> image.getDrawable().getClass().getName().contains("Glide"));
        // Back is ignored while the countdown runs.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        idleFor(1000);
        // One simulated second in, two seconds remain, so the countdown starts from three.
        assertEquals("剩余2秒", text(ad, R.id.tv));
        idleFor(3000);
        // When the countdown ends, the reward is claimed, the label becomes 关闭, the left icon
        // shows, and back then finishes the screen.
        waitFor(() -> "领取成功".equals(toast()));
        assertEquals("关闭", text(ad, R.id.tv));
        assertEquals(View.VISIBLE, view(ad, R.id.iv_left).getVisibility());
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
    }
}
