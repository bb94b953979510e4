/*
 * Drives the points shop, the sign-in calendar and the coin and ingot histories through their
 * screens, checking prices, shortage images, payments, signed days, signed amounts and paging.
 * Each test first edits the JSON records in `server.data()` or a user object from `user`, then
 * enters through `fromHome` with a phone number that selects the logged-in account. Because every
 * screen loads asynchronously, each step polls with `waitFor`. `detail`, `confirm` and `copies`
 * are the shared steps: open a goods detail, go through the buy dialog, and enlarge a server list
 * so that it spans more than one page.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.Calendar;

import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.EventTag;

import static cn.lannevo.baba.ShopJobsTest.dayCell;
import static cn.lannevo.baba.ShopJobsTest.drag;
import static cn.lannevo.baba.ShopJobsTest.fromHome;
import static cn.lannevo.baba.ShopJobsTest.image;
import static cn.lannevo.baba.ShopJobsTest.inDialog;
import static cn.lannevo.baba.ShopJobsTest.root;
import static cn.lannevo.baba.ShopJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the points shop and histories: pricing, shortage, paying, signed days, amounts, paging. */
public class ShopRulesTest extends AppTestBase {

    /** A click on row `row` of a list of the shop: the detail screen, once its goods are shown. */
    static Activity detail(Activity shop, int list, int row) {
        // `getChildAt` indexes laid-out children, so `row` must be one of the rows visible on
        // screen. The wait is needed because rows appear only after the goods arrive.
        RecyclerView rv = shop.findViewById(list);
        waitFor(() -> rv.getChildCount() > row);
        rv.getChildAt(row).findViewById(R.id.ll_container).performClick();
        Activity detail = started();
        // The wait for a non-empty price means callers can read price and images without racing
        // the detail load.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_price)).length() > 0);
        return detail;
    }

    /**
     * Clicks buy, then `iv_close` in the dialog that opens. Callers then wait for either the pay
     * dialog (`iv_pay`) or the result dialog (`iv_see_detail`).
     */
    static void confirm(Activity detail) {
        detail.findViewById(R.id.iv_buy).performClick();
        inDialog(R.id.iv_close).performClick();
    }

    /**
     * Appends `n` copies of `rows[index]` and gives each `timeField` = 1000 + i, so n = 10 gives
     * times 1000..1009. `deepCopy` keeps the edits apart; `index` stays fixed, so the original row
     * is always the one copied.
     */
    static void copies(JsonArray rows, int index, int n, String timeField) {
        for (int i = 0; i < n; i++) {
            JsonObject row = rows.get(index).getAsJsonObject().deepCopy();
            row.addProperty(timeField, 1000L + i);
            rows.add(row);
        }
    }

    // H3: GOLD goods are priced in coins (+ cash), others in points; each short balance has its image
    @Test
    public void pricingAndShortage() {
        // 60 points is below the 300-point price of row 0, so user 1002 cannot afford it.
        user(this, "1002").addProperty("buPoint", 60);
        Activity shop = fromHome("13800000002", R.id.rl_go_shop);
        // Row 1 of `recycle1` is the GOLD item: coins plus a cash part, with the coin-type image.
        Activity gold = detail(shop, R.id.recycle1, 1);
        assertEquals("金币:200+5.0元", ((TextView) gold.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(R.drawable.jinyuanbao, image(gold.findViewById(R.id.iv_type)));
        assertEquals(R.drawable.paipaibibuzu, image(gold.findViewById(R.id.iv_buzu)));
        // A short balance hides the buy button and shows the shortage image in its place.
        assertEquals(View.GONE, gold.findViewById(R.id.iv_buy).getVisibility());

        Activity points = detail(shop, R.id.recycle1, 0);
        assertEquals("积分:300", ((TextView) points.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(R.drawable.jifenbuzu, image(points.findViewById(R.id.iv_buzu)));
        assertEquals(View.GONE, points.findViewById(R.id.iv_buy).getVisibility());

        // Row 2 of `recycle2` is one this user can afford, so buy shows and the shortage image
        // does not.
        Activity enough = detail(shop, R.id.recycle2, 2);
        assertEquals(View.VISIBLE, enough.findViewById(R.id.iv_buy).getVisibility());
        assertEquals(View.GONE, enough.findViewById(R.id.iv_buzu).getVisibility());
    }

    // H3: coins + cash through the pay dialog from the balance; coins only without it
    @Test
    public void goldOrders() {
        Activity shop = fromHome("13800000001", R.id.rl_go_shop);
        confirm(detail(shop, R.id.recycle1, 1));
        waitFor(() -> inDialog(R.id.iv_pay) != null);
        // The tip names the cash part of the 200-coin + 5.0 price.
        assertEquals("请支付5.0元完成兑换", ((TextView) inDialog(R.id.tv_pay_tip)).getText().toString());
        // `tv_baba_state` stays invisible while the balance covers the cash part;
        // `goldOrderShortBalance` checks the visible case.
        assertEquals(View.INVISIBLE, inDialog(R.id.tv_baba_state).getVisibility());
        inDialog(R.id.iv_pay).performClick();
        // Success is the result dialog replacing the pay dialog.
        waitFor(() -> inDialog(R.id.iv_see_detail) != null && inDialog(R.id.iv_pay) == null);
        // After this order user 1001 holds 100 coins, and the 5.0 cash part has come out of
        // `buBanlance`, leaving 45.0.
        assertEquals(100, user(this, "1001").get("buCoin").getAsInt());
        assertEquals(45.0, user(this, "1001").get("buBanlance").getAsDouble(), 0.001);
        inDialog(R.id.iv_close).performClick();

        // Coins-only goods skip the pay dialog, so the result dialog is awaited directly; the coin
        // count drops from 100 to 50.
        confirm(detail(shop, R.id.recycle2, 1));
        waitFor(() -> inDialog(R.id.iv_see_detail) != null);
        assertEquals(50, user(this, "1001").get("buCoin").getAsInt());
    }

    // H3: a short balance is marked and answered by the server; Alipay (unpaid here) fails; WeChat
    @Test
    public void goldOrderShortBalance() {
        // 500 coins cover the coin part, so only the cash balance is short.
        user(this, "1002").addProperty("buCoin", 500);
        Activity shop = fromHome("13800000002", R.id.rl_go_shop);
        confirm(detail(shop, R.id.recycle1, 1));
        waitFor(() -> inDialog(R.id.iv_pay) != null);
        assertEquals(View.VISIBLE, inDialog(R.id.tv_baba_state).getVisibility());
        inDialog(R.id.iv_pay).performClick();
        waitFor(() -> toast("余额不足，请选择其他支付方式"));
        inDialog(R.id.ll_alipay).performClick();
        inDialog(R.id.iv_pay).performClick();
        waitFor(() -> toast("支付失败"));
        // Neither failed payment charged coins.
        assertEquals(500, user(this, "1002").get("buCoin").getAsInt());
        // WeChat: the sign goes to the SDK; its success comes back as the event WXPayEntryActivity posts
        inDialog(R.id.ll_wechat_pay).performClick();
        inDialog(R.id.iv_pay).performClick();
        EventBus.getDefault().post(new EventHolder(EventTag.Pay));
        // The order completes only after the posted event.
        waitFor(() -> inDialog(R.id.iv_see_detail) != null && inDialog(R.id.iv_pay) == null);
    }

    // H1: a day is signed when the server has a sign at that day's local midnight
    @Test
    public void signedDays() {
        // Starts from this month's first day. Hour, minute, second and millisecond are zeroed
        // because `getInstance` carries the current time, and a sign counts only at exact local
        // midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        JsonArray signs = new JsonArray();
        // Days 1 and 3 get signs and day 2 does not, so the check covers both states and a gap
        // between them.
        for (int day : new int[]{1, 3}) {
            c.set(Calendar.DAY_OF_MONTH, day);
            JsonObject s = new JsonObject();
            s.addProperty("userId", "1001");
            s.addProperty("signDate", c.getTimeInMillis());
            signs.add(s);
        }
        server.data().add("signs", signs);
        Activity sign = open(fromHome("13800000001", R.id.iv_left), R.id.iv_sign);
        // Day cells are read only after `ll_container` has its 5 children.
        waitFor(() -> ((ViewGroup) sign.findViewById(R.id.ll_container)).getChildCount() == 5);
        // Signed days show white text; an unsigned day shows another colour.
        assertEquals(Color.WHITE, dayCell(sign, 1).getCurrentTextColor());
        assertNotEquals(Color.WHITE, dayCell(sign, 2).getCurrentTextColor());
        assertEquals(Color.WHITE, dayCell(sign, 3).getCurrentTextColor());
        assertEquals("3", dayCell(sign, 3).getText().toString());
    }

    // H4, H5: income is shown with +, spending with −
    @Test
    public void signedAmounts() {
        Activity account = fromHome("13800000001", R.id.ll_acount);
        Activity coins = open(account, R.id.rl_6);
        // The coins screen is read as the joined texts of its views. Both conditions are polled
        // together because the total and the log arrive separately.
        waitFor(() -> texts(root(coins)).contains("-50") && texts(root(coins)).contains("拍拍币:300个"));
        String t = texts(root(coins));
        assertTrue(t, t.startsWith("我的拍拍币\n拍拍币:300个\n") && t.contains("10元代金券\n") && t.contains("+350\n"));

        Activity money = open(account, R.id.rl_1);
        RecyclerView list = money.findViewById(R.id.swipe_target);
        // Three money-log rows are expected before reading: the first is income, the second
        // spending.
        waitFor(() -> list.getChildCount() == 3);
        // Amounts carry a sign, two decimals and "个", and the icon follows the sign.
        assertEquals("+30.00个", ((TextView) list.getChildAt(0).findViewById(R.id.tv_change)).getText().toString());
        assertEquals(R.drawable.money_add, image(list.getChildAt(0).findViewById(R.id.iv_type)));
        assertEquals("-3.50个", ((TextView) list.getChildAt(1).findViewById(R.id.tv_change)).getText().toString());
        assertEquals(R.drawable.money_reduce, image(list.getChildAt(1).findViewById(R.id.iv_type)));
    }

    // H2: shop goods page by page until an empty page ends loading more
    @Test
    public void shopPaging() {
        // Ten copies of goods[2] make the first page full at 10 items; the drag then brings the
        // list to 13.
        copies(server.data().getAsJsonArray("goods"), 2, 10, "addDate");
        Activity shop = fromHome("13800000001", R.id.rl_go_shop);
        RecyclerView list = shop.findViewById(R.id.recycle2);
        View layout = shop.findViewById(R.id.swipeToLoadLayout);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        drag(layout, true);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        drag(layout, true);
        // A third drag gets an empty page, and the wait lasts until the loading text is gone.
        waitFor(() -> texts(layout).indexOf("正在加载") < 0);
        // Twenty more goods are added after the empty page. The count still being 13 a moment
        // later shows load-more stays off once an empty page came back.
        copies(server.data().getAsJsonArray("goods"), 2, 20, "addDate");
        drag(layout, true);
        // Polls on the clock only, so the looper keeps running for 1.5 seconds of wall time.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    // H5: the ingot history pages on
    @Test
    public void moneyPaging() {
        // Ten copies of moneyLog row 1 give 10 rows on the first page and 13 after one drag.
        copies(server.data().getAsJsonArray("moneyLog"), 1, 10, "time");
        Activity money = open(fromHome("13800000001", R.id.ll_acount), R.id.rl_1);
        RecyclerView list = money.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        drag(money.findViewById(R.id.swipeToLoadLayout), true);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }
}
