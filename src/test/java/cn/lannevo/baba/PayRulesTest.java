/*
 * Robolectric tests of the payment rules at their edges: a zero price, goods tied to the special
 * coupon, a balance exactly equal to the price, and an Alipay success for a VIP plan. They reuse
 * PayJobsTest's screen-building helpers and inject the SDK result through the VIP fragment's
 * private Handler.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.lannevo.baba.fragment.other.PaySuccessFragment;

import static cn.lannevo.baba.PayJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PayRulesTest extends AppTestBase {

    @Test
    public void zeroPriceAsksForBalancePay() {
        Activity pay = payScreen("13800000001", "m1", "0.00");
        for (int channel : new int[]{R.id.ll_wechat_pay, R.id.ll_alipay}) {
            // Toasts are reset for each channel, so the wait cannot pass on the previous round's
            // toast.
            org.robolectric.shadows.ShadowToast.reset();
            view(pay, channel).performClick();
            view(pay, R.id.tv_go).performClick();
            waitFor(() -> "请使用吧吧支付！".equals(toast()));
            // The refusal happens on screen: the latest dialog is not a progress dialog, so no
            // payment request was started.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
    }

    @Test
    public void barginNeedsTheSpecialCoupon() {
        // Machine m3's goods must be bought with the 0.1 special coupon, and paying without it is
        // refused with a toast.
        Activity pay = payScreen("13800000001", "m3", "2.50");
        assertEquals("仅限使用0.1元特价券购买本商品", text(pay, R.id.tv_goods_price));
        view(pay, R.id.tv_go).performClick();
        waitFor(() -> "必须使用0.1元特价券!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void balanceEqualToPriceHidesTheTip() {   // "余额不足" only when the balance can't pay
        // Sets the second user record, used by 13800000002 here, to exactly the 2.50 price; the
        // tip must stay hidden.
        server.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("buBanlance", 2.5);
        Activity pay = payScreen("13800000002", "m1", "2.50");
        assertEquals(View.INVISIBLE, view(pay, R.id.tv_baba_state).getVisibility());
    }

    @Test
    public void vipAlipayStatus9000OpensSuccess() throws Exception {
        Activity buy = buyVip();
        view(buy, R.id.tv_go).performClick();
        waitFor(() -> "支付取消".equals(toast()));
        shadowOf(buy).clearNextStartedActivities();
        // The VIP fragment's private Handler is named handler. It takes message 1 with the same
        // result map, and the success screen shows the plan price.
        Handler handler = field(fragment(buy), "handler");
        Message.obtain(handler, 1, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        waitFor(() -> "支付成功".equals(toast()));
        Activity done = startedActivity();
        assertEquals(PaySuccessFragment.class, fragmentOf(done));
        assertEquals("￥68", text(done, R.id.tv_count));
    }
}
