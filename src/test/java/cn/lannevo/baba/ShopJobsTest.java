/*
 * Robolectric tests of the points shop, sign-in, the points and gold histories and the order list,
 * each opened from the signed-in home screen. Static helpers find views inside shown dialogs, read
 * the latest toast or an image's resource, and locate a calendar day cell. Other helpers
 * synthesize touch input: a tap, or a vertical drag that the swipe layout treats as refresh
 * (downwards) or as load more (upwards, after scrolling the list to its end). Each test seeds or
 * edits the backend's JSON data first, then opens the screen, waits for asynchronous loads and
 * checks the screen's joined text against expected lines.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.integral.IntegralGoodDetailFragment;
import cn.lannevo.baba.fragment.integral.ShopCenterFragment;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points shop, sign-in and history jobs (H1–H6), each reached from the home screen. */
public class ShopJobsTest extends AppTestBase {

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static String fragmentClass(Activity a) {
        return fragment(a).getClass().getName();
    }

    /** Home, logged in as this phone, then a click on one of its entries: the screen that opens. */
    static Activity fromHome(String phone, int entry) {
        return open(signedInHome(phone), entry);
    }

    /** The shop, then a click on row `row` of its market (recycle1) or shop (recycle2) list. */
    static Activity goods(String phone, int list, int row) {
        Activity shop = fromHome(phone, R.id.rl_go_shop);
        RecyclerView rv = shop.findViewById(list);
        // Lists fill asynchronously, so this waits until the requested row exists.
        waitFor(() -> rv.getChildCount() > row);
        rv.getChildAt(row).findViewById(R.id.ll_container).performClick();
        return started();
    }

    /** A finger drag over the view: upwards (at the list's end: load more) or downwards (refresh). */
    static void drag(View v, boolean up) {
        if (up) {
            // Load more only fires at the list's end, so the inner list is first scrolled by far
            // more than any content.
            v.findViewById(R.id.swipe_target).scrollBy(0, 100000);
        }
        long t = SystemClock.uptimeMillis();
        // The drag runs between 10% and 90% of the view's height. For a 1000 px view it goes from
        // 900 to 100 upwards, or from 100 to 900 downwards, always down the horizontal middle.
        float x = v.getWidth() / 2f, h = v.getHeight(), y0 = up ? h * 0.9f : h * 0.1f, y1 = up ? h * 0.1f : h * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves 10 ms apart, then the up event at 110 ms, make a steady gesture in ten equal
        // steps.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * A real down and up pair through dispatchTouchEvent. It is for views that react to touches
     * rather than performClick, such as the banner.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** The view with this id in a dialog now showing, or null. */
    static View inDialog(int id) {
        // Only dialogs still showing count, so earlier closed dialogs with the same id are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    static boolean toast(String text) {
        // A missing toast becomes the string null, so the comparison is false rather than failing.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    static int image(View imageView) {
        // The Robolectric shadow records the resource id the drawable came from, so row icons can
        // be compared by resource.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The cell of the sign calendar that shows this day. */
    static TextView dayCell(Activity sign, int day) {
        // The calendar is rows of seven cells, so day d sits in row (d−1)/7 and column (d−1)%7.
        // For example, day 15 is row 2, column 0, and the text is each cell's first child.
        ViewGroup rows = sign.findViewById(R.id.ll_container);
        ViewGroup row = (ViewGroup) rows.getChildAt((day - 1) / 7);
        return (TextView) ((ViewGroup) row.getChildAt((day - 1) % 7)).getChildAt(0);
    }

    // H1
    @Test
    public void signIn() {
        Activity vip = fromHome("13800000001", R.id.iv_left);
        Activity sign = open(vip, R.id.iv_sign);
        View button = sign.findViewById(R.id.iv_sign);
        // Today's day of the month, from the device clock, picks the cell to check.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Five rows mean the calendar has been built.
        waitFor(() -> sign.findViewById(R.id.ll_container) instanceof ViewGroup
                && ((ViewGroup) sign.findViewById(R.id.ll_container)).getChildCount() == 5);
        assertTrue(button.isEnabled());
        // Before signing in, today's cell text is not white.
        assertFalse(dayCell(sign, today).getCurrentTextColor() == Color.WHITE);

        button.performClick();
        // Signing in shows a dialog, turns today's cell white, disables the button and adds 10
        // points, from 500 to 510.
        waitFor(() -> inDialog(R.id.iv_close) != null && dayCell(sign, today).getCurrentTextColor() == Color.WHITE);
        waitFor(() -> !button.isEnabled());
        assertEquals(510, user(this, "1001").get("buPoint").getAsInt());
        // a second try (the button was still enabled) gets the server's answer
        button.performClick();
        waitFor(() -> toast("今天已经签到过了"));
        // The tip icon shows a tip dialog, and iv_right opens the shop.
        sign.findViewById(R.id.iv_sign_tip).performClick();
        assertTrue(inDialog(R.id.iv_tip).isShown());
        assertEquals(ShopCenterFragment.class.getName(), fragmentClass(open(sign, R.id.iv_right)));
    }

    // H2
    @Test
    public void shop() {
        // Appends a copy of the third goods entry before the shop loads.
        server.data().getAsJsonArray("goods").add(server.data().getAsJsonArray("goods").get(2).deepCopy());
        Activity shop = fromHome("13800000001", R.id.rl_go_shop);
        View root = root(shop);
        waitFor(() -> texts(root).contains("0.1元特价券"));
        String t = texts(root);
        // The expected strings join neighbouring labels with newlines, so each check pins them in
        // order: the name and balances, and the goods with price and market price.
        assertTrue(t, t.contains("小明\n500\n积分\n300\n金币"));
        assertTrue(t, t.contains("保温杯\n实物\n300\n市场价 ￥59") && t.contains("蓝牙耳机\n实物\n200+5.0元"));
        // the banner shows the shop's ads; a tap opens the ad's page
        ViewGroup banner = shop.findViewById(R.id.banner);
        waitFor(() -> ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        // The tap opens the server's third ad in a WebViewFragment, passing its link as URLSTRING
        // inside FRAGMENT_ARGS.
        tap(banner);
        waitFor(() -> true);
        Activity ad = started();
        assertEquals(WebViewFragment.class.getName(), fragmentClass(ad));
        assertEquals(server.data().getAsJsonArray("ads").get(2).getAsJsonObject().get("adLinkUrl").getAsString(),
                ad.getIntent().getBundleExtra("FRAGMENT_ARGS").getString("URLSTRING"));
        RecyclerView list = shop.findViewById(R.id.recycle2);
        assertEquals(4, list.getAdapter().getItemCount());
        // refresh shows what the server has now
        server.data().getAsJsonArray("goods").get(2).getAsJsonObject().addProperty("bagName", "3元抵用券");
        drag(shop.findViewById(R.id.swipeToLoadLayout), false);
        waitFor(() -> texts(root).contains("3元抵用券"));
        // the end of the list turns load-more off; a refresh turns it on again
        drag(shop.findViewById(R.id.swipeToLoadLayout), true);
        settle();
        // Ten more copies allow paging: the refresh returns a first page of 10, which turns load
        // more back on, and load more then brings the total to 14.
        for (int i = 0; i < 10; i++) server.data().getAsJsonArray("goods").add(server.data().getAsJsonArray("goods").get(2).deepCopy());
        shop.findViewById(R.id.swipe_target).scrollTo(0, 0);
        drag(shop.findViewById(R.id.swipeToLoadLayout), false);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        drag(shop.findViewById(R.id.swipeToLoadLayout), true);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        // open an item
        list.getChildAt(0).findViewById(R.id.ll_container).performClick();
        Activity detail = started();
        assertEquals(IntegralGoodDetailFragment.class.getName(), fragmentClass(detail));
        waitFor(() -> texts(root(detail)).contains("3元抵用券"));
    }

    // H3
    @Test
    public void exchangeForPoints() {
        Activity detail = goods("13800000001", R.id.recycle2, 0);
        // Row 0 of the shop list costs 100 points.
        waitFor(() -> texts(root(detail)).contains("积分:100"));
        detail.findViewById(R.id.iv_buy).performClick();
        assertEquals("确认兑换吗？", ((TextView) inDialog(R.id.tv_tip)).getText().toString());
        // Here iv_close on the confirmation dialog completes the exchange: points fall from 500 to
        // 400, and a dialog with a see-detail link appears.
        inDialog(R.id.iv_close).performClick();
        waitFor(() -> inDialog(R.id.iv_see_detail) != null);
        assertEquals(400, user(this, "1001").get("buPoint").getAsInt());
        // That link opens the user's tickets.
        inDialog(R.id.iv_see_detail).performClick();
        assertEquals(MyTicketsFragment.class.getName(), fragmentClass(started()));
    }

    // H4
    @Test
    public void pointsHistory() {
        // Nine copies of the first log row, with addTime 1000 to 1008, bring the log to 12 rows: a
        // first page of 10, then a second page of 2.
        for (int i = 0; i < 9; i++) {
            JsonObject row = server.data().getAsJsonArray("pointLog").get(0).getAsJsonObject().deepCopy();
            row.addProperty("addTime", 1000L + i);
            server.data().getAsJsonArray("pointLog").add(row);
        }
        Activity account = fromHome("13800000001", R.id.ll_acount);
        Activity points = open(account, R.id.rl_3);
        RecyclerView list = points.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && texts(root(points)).contains("积分:500分"));
        String t = texts(root(points));
        assertTrue(t, t.contains("2元抵用券\n") && t.contains("-100") && t.contains("签到\n"));
        drag(points.findViewById(R.id.swipeToLoadLayout), true);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        drag(points.findViewById(R.id.swipeToLoadLayout), true);
        // A further load more only toasts that there is nothing more, and the count stays at 12.
        waitFor(() -> toast("没有更多了"));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(ShopCenterFragment.class.getName(), fragmentClass(open(points, R.id.iv_right)));
    }

    // H5
    @Test
    public void goldIngots() {
        Activity account = fromHome("13800000001", R.id.ll_acount);
        Activity money = open(account, R.id.rl_1);
        // The gold history shows the balance and signed two-decimal entries, for example +30.00
        // and -3.50.
        waitFor(() -> texts(root(money)).contains("50.00个") && texts(root(money)).contains("-2.00个"));
        String t = texts(root(money));
        assertTrue(t, t.contains("+30.00个") && t.contains("-3.50个"));
    }

    // H6
    @Test
    public void myOrders() {
        Activity vip = fromHome("13800000001", R.id.iv_left);
        Activity orders = open(vip, R.id.ll_order);
        RecyclerView list = orders.findViewById(R.id.swipe_target);
        // Three orders appear in the order 可乐, 矿泉水, 毛绒玩具, with the price shown as ￥3.5元. Each
        // row's iv_type icon is checked against its machine-type drawable.
        waitFor(() -> list.getChildCount() == 3);
        String t = texts(root(orders));
        assertTrue(t, t.contains("可乐\n购买地址:街道口商场一楼\n"));
        assertTrue(t, t.indexOf("可乐") < t.indexOf("矿泉水") && t.indexOf("矿泉水") < t.indexOf("毛绒玩具"));
        assertTrue(t, t.contains("￥3.5元"));
        assertEquals(R.drawable.paomadeng, image(list.getChildAt(0).findViewById(R.id.iv_type)));
        assertEquals(R.drawable.shoufanji, image(list.getChildAt(1).findViewById(R.id.iv_type)));
        assertEquals(R.drawable.lipinji, image(list.getChildAt(2).findViewById(R.id.iv_type)));
    }
}
