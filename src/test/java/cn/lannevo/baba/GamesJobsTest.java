/*
 * Walks the game and reward screens from the app's own entry points: splash to home, then a banner
 * ad's web page, then the page's JavaScript bridge into a game. Each test first shapes the server
 * data, such as draw rates, chips and the user's chances, so that random draws come out fixed. It
 * then drives clicks and waits on visible texts, dialogs kept in fragment fields, toasts and
 * started activities. spin and smash advance the looper clock in steps so animations run out and
 * dialogs appear. Most helpers take from the started-activity queue, so each startedActivity()
 * pairs with the click just before it.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import cn.lannevo.baba.activity.MainNewActivity;
import cn.lannevo.baba.activity.SplashActivity;
import cn.lannevo.baba.backend.BackendServer;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.integral.IntegralHistoryFragment;
import cn.lannevo.baba.fragment.set.Fragment_empty;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;
import cn.lannevo.baba.fragment.vip.GoodsPartOfRewardFragment;
import cn.lannevo.baba.fragment.vip.RequestForPartnerFragment;
import cn.lannevo.baba.network.result.game.GameBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Games, rewards, the web page and the screens nothing opens yet (G1–G6, L1), from the app's start. */
public class GamesJobsTest extends AppTestBase {

    /** Home after the splash's skip, logged in as this phone. */
    static Activity home(String phone) {
        // The preference is set before the splash is built. The tap on the splash's tv is expected
        // to start home, which startedActivity then takes.
        login(phone);
        PreferenceHelper.putBoolean(SpConstant.nomoreshow, true);
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.tv).performClick();
        return startedActivity();
    }

    /** Home → a banner ad's web page. */
    static Activity webPage(String phone) {
        Activity home = home(phone);
        // The banner's first child is used as its ViewPager. Pages only appear once the banner has
        // content, hence the wait before clicking page 0.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        return startedActivity();
    }

    /** The page script calls android.game(type). */
    static void callGame(Activity web, String type) throws Exception {
        // Robolectric's WebView shadow keeps the object registered under "android". Its
        // game(String) is then called by reflection, as the page's script would call it, because
        // no page actually runs.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("android");
        Method game = bridge.getClass().getDeclaredMethod("game", String.class);
        game.setAccessible(true);
        game.invoke(bridge, type);
    }

    /** Home → web page → android.game(type) → the game screen. */
    static Activity game(String phone, String type) throws Exception {
        callGame(webPage(phone), type);
        return startedActivity();
    }

    /**
     * Reads the texts of whichever dialog was shown most recently.
     */
    static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Makes the wheel's draw land on the prize with this id only. */
    static void drawOnly(BackendServer server, int id) {
        // Every game gets rate 10 if its id matches and 0 otherwise, so the chosen prize is the
        // only one with a nonzero rate.
        for (JsonElement g : server.data().getAsJsonArray("games")) {
            g.getAsJsonObject().addProperty("rate", g.getAsJsonObject().get("id").getAsInt() == id ? 10 : 0);
        }
    }

    /** The prizes the wheel draws. */
    static List<GameBean> prizes(Activity a) throws Exception {
        // The rotate pan's games field holds the wheel's prizes in slot order.
        return field(a.findViewById(R.id.rotatePan), "games");
    }

    /** The prize (0-based slot) under the wheel's pointer: slot i is drawn at 90 + 45i + angle degrees. */
    static int slotUnderPointer(Activity a) throws Exception {
        float angle = field(a.findViewById(R.id.rotatePan), "angle");
        // The pointer sits at 270 degrees, so slot i is under it when 90 + 45i + angle is 270
        // modulo 360, which gives i = (180 - angle) / 45 rounded to the nearest slot. The double
        // modulo maps negative results into 0..7. For example, angle 225 gives -1, then 7, and 90
        // + 315 + 225 = 630, which is 270 modulo 360.
        return ((Math.round((180 - angle) / 45f) % 8) + 8) % 8;
    }

    /**
     * On a timeout, the error carries the texts actually shown, to make the failure easier to
     * read.
     */
    static void waitText(View v, String text) {
        try {
            waitFor(() -> texts(v).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in:\n" + texts(v));
        }
    }

    /**
     * Toasts are cleared first so an earlier toast cannot satisfy the wait. The first toast raised
     * after r runs is returned.
     */
    static String toastAfter(Runnable r) {
        ShadowToast.reset();
        r.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps go (a disabled button takes no tap) and waits for the prize dialog; returns its text. */
    static String spin(Activity a) throws Exception {
        // The assertion comes first because performClick calls the listener even on a disabled
        // view, which a real tap would not reach.
        assertTrue(a.findViewById(R.id.go).isEnabled());
        a.findViewById(R.id.go).performClick();
        // Each poll settles any requests and moves the clock 100 ms to advance the spin.
        // prizeDialog is read from the content fragment and stays null until it is created.
        waitFor(() -> { idleFor(100); Dialog d = field(fragment(a), "prizeDialog"); return d != null && d.isShowing(); });
        return texts(((Dialog) field(fragment(a), "prizeDialog")).getWindow().getDecorView());
    }

    // G1
    @Test
    public void luckyWheel() throws Exception {
        // Only prize id 3 can be drawn, so every spin must win it.
        drawOnly(server, 3);
        Activity a = game("13800000001", "luck");
        View screen = a.getWindow().getDecorView();
        waitText(screen, "您今日还有转盘机会：3次");
        // Spinning waits until all 8 prizes have their bitmaps.
        waitFor(() -> prizes(a).size() == 8 && prizes(a).stream().allMatch(g -> g.bitmap != null));
        List<GameBean> prizes = prizes(a);
        // left is the number of chances remaining after each spin: 2, 1, then 0. After each spin
        // the pointer must rest on the slot of prize 3. The last dialog's ad is tapped instead of
        // its close button, which opens a web page.
        for (int left = 2; left >= 0; left--) {
            assertTrue(spin(a).contains("恭喜您获得\n1元饮料券2张!"));
            assertEquals(3, prizes.get(slotUnderPointer(a)).id);
            waitText(screen, "您今日还有转盘机会：" + left + "次");
            ShadowDialog.getLatestDialog().findViewById(left > 0 ? R.id.iv_close : R.id.iv_ad).performClick();
        }
        assertTrue(fragment(startedActivity()) instanceof WebViewFragment);
        // Waiting for a clicks property on the eighth ad checks that the dialog's ad tap reached
        // the server.
        JsonObject gameAd = server.data().getAsJsonArray("ads").get(7).getAsJsonObject();
        waitFor(() -> gameAd.has("clicks"));
        // Once the chances are used up, go answers only with a toast.
        assertEquals("转盘次数不足，请明天再来", toastAfter(() -> a.findViewById(R.id.go).performClick()));
        a.findViewById(R.id.tv_right).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.game_luck)));
        a.findViewById(R.id.tv_ticket).performClick();
        assertTrue(fragment(startedActivity()) instanceof MyTicketsFragment);
    }

    /** Sets a chip's draw rate (the egg draw is out of 100). */
    static void chipRate(BackendServer server, String chipId, int rate) {
        // Only chips whose chipId matches get the new rate. An unknown id changes nothing.
        for (JsonElement c : server.data().getAsJsonArray("chips")) {
            if (c.getAsJsonObject().get("chipId").getAsString().equals(chipId)) c.getAsJsonObject().addProperty("rate", rate);
        }
    }

    /** Smashes an egg and waits for the game dialog; returns it. */
    static Dialog smash(Activity a, int egg) throws Exception {
        // Each poll settles requests and moves the clock 100 ms. The egg dialog is read from the
        // fragment's eggDialog field.
        a.findViewById(egg).performClick();
        waitFor(() -> { idleFor(100); Dialog d = field(fragment(a), "eggDialog"); return d != null && d.isShowing(); });
        return field(fragment(a), "eggDialog");
    }

    static String result(Dialog d) {
        // The result section appears only after the animation, so the clock moves in 200 ms steps
        // until it is visible.
        waitFor(() -> { idleFor(200); return d.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE; });
        return ((TextView) d.findViewById(R.id.tv_des)).getText().toString();
    }

    // G2
    @Test
    public void eggGame() throws Exception {
        // With ch1 at 100 out of 100 and ch2 at 0, the first smash must give ch1.
        chipRate(server, "ch1", 100);
        chipRate(server, "ch2", 0);
        Activity a = game("13800000001", "egg");
        View screen = a.getWindow().getDecorView();
        waitText(screen, "砸彩蛋游戏");
        waitText(screen, "您今日还有砸蛋机会：2次");
        Dialog d = smash(a, R.id.iv1);
        assertEquals("恭喜您获得蓝牙音箱碎片1个", result(d));
        waitText(screen, "您今日还有砸蛋机会：1次");
        d.findViewById(R.id.iv_close).performClick();
        d = smash(a, R.id.iv5);
        // The chance is removed from the server data after the dialog opens but before the result
        // is asked for, so the smash fails with the error text.
        user(this, "1001").addProperty("buZcdNum", 0);   // the chance is gone before the smash is asked
        assertEquals("服务器开小差了", result(d));
        d.findViewById(R.id.iv_close).performClick();
        // One chance is given back, but no chip can now be drawn, so this smash must miss.
        user(this, "1001").addProperty("buZcdNum", 1);
        chipRate(server, "ch1", 0);
        d = smash(a, R.id.iv5);
        // After 2.5 s on the clock the animation is still showing and the result is hidden.
        // result() then waits on for the miss text, and the miss dialog offers an ad.
        idleFor(2500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_ani).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_result).getVisibility());
        assertEquals("很抱歉，您未砸中大奖！再接再厉！", result(d));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_ad).getVisibility());
        d.findViewById(R.id.iv_ad).performClick();
        assertTrue(fragment(startedActivity()) instanceof WebViewFragment);
        // With no chances left, tapping another egg only gives a toast.
        assertEquals("今天的机会已经用完了", toastAfter(() -> a.findViewById(R.id.iv9).performClick()));
        a.findViewById(R.id.tv_right).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.game_egg)));
        a.findViewById(R.id.tv_go).performClick();
        assertTrue(fragment(startedActivity()) instanceof GoodsPartOfRewardFragment);
    }

    /** Egg game → its chip store. */
    static Activity chipStore() throws Exception {
        // The egg game's tv_go leads to the chip store.
        game("13800000001", "egg").findViewById(R.id.tv_go).performClick();
        return startedActivity();
    }

    /**
     * A row's visible texts, one per line. The holder must already be bound.
     */
    static String row(RecyclerView list, int i) {
        return texts(list.findViewHolderForAdapterPosition(i).itemView);
    }

    // G3
    @Test
    public void chips() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven extra chips each need 2 pieces and the user holds 1 of each, with rate 0.
            // They lengthen the store past its first page without ever being drawn.
            server.data().getAsJsonArray("chips").add(new Gson().fromJson("{chipId:x" + i + ",chipLevel:CHIP_VALUE_300,chipName:'碎片" + i + "',chipNum:2,rate:0}", JsonObject.class));
            server.data().getAsJsonArray("userChips").add(new Gson().fromJson("{userId:'1001',chipId:x" + i + ",num:1}", JsonObject.class));
        }
        Activity a = chipStore();
        RecyclerView list = a.findViewById(R.id.swipe_target);
        // The first page holds 10 rows. Row 1 must also be bound before any row is read.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(1) != null);
        // Row 0 can be combined. Row 1 shows held/needed as 2/5, which the progress bar matches
        // with max 5 and progress 2.
        assertEquals("蓝牙音箱\n合成\n", row(list, 0));
        assertEquals("充电宝\n2/5\n", row(list, 1));
        RoundCornerProgressBar bar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progressBar);
        assertEquals(5f, bar.getMax(), 0);
        assertEquals(2f, bar.getProgress(), 0);
        // Cancelling the confirm dialog must leave chipGoods unchanged. Confirming on the second
        // tap adds one entry and gives a toast.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_state).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_cancle).performClick();
        assertEquals(1, server.data().getAsJsonArray("chipGoods").size());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_state).performClick();
        assertEquals("兑换成功", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick()));
        assertEquals(2, server.data().getAsJsonArray("chipGoods").size());
        // Row 0 no longer being the combined item shows that the list reloaded.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && !row(list, 0).startsWith("蓝牙音箱"));
        // Scrolling far past the end loads the next page. Scrolling again finds nothing more and
        // gives a toast.
        list.scrollBy(0, 100000);
        // page 1 of the 13 chips left once 蓝牙音箱 is combined
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("没有更多了", toastAfter(() -> list.scrollBy(0, 100000)));
    }

    // G4
    @Test
    public void prizes() throws Exception {
        // The chip store's right icon opens the prize list.
        chipStore().findViewById(R.id.iv_right).performClick();
        View screen = startedActivity().getWindow().getDecorView();
        waitText(screen, "实物奖品");
        waitText(screen, "充电宝");
    }

    // G5
    @Test
    public void privileges() throws Exception {
        home("13800000001").findViewById(R.id.iv_left).performClick();
        Activity vip = startedActivity();
        // ll_vip_4 only gets its listener once the VIP data has loaded, so the click waits for it.
        waitFor(() -> vip.findViewById(R.id.ll_vip_4).hasOnClickListeners());
        vip.findViewById(R.id.ll_vip_4).performClick();
        RecyclerView list = startedActivity().findViewById(R.id.recycle);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Each row must show its level's texts in this order. Row 1's icon must come from
        // vip_baijinhuiyuan.
        assertEquals("一级\n会员\n4张\n5%\n2张\n2030年\n12月31日\n", row(list, 0));
        assertEquals("金牌\n合伙人\n10张\n8%\n10张\n长期有效\n", row(list, 1));
        ImageView icon = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon);
        assertEquals(R.drawable.vip_baijinhuiyuan, shadowOf(icon.getDrawable()).getCreatedFromResId());
        vip.findViewById(R.id.ll_vip_1).performClick();
        waitText(startedActivity().getWindow().getDecorView(), "权益说明：大超市同款同价");
    }

    // G6
    @Test
    public void webPage() throws Exception {
        login("13800000001");
        String base = App.getInstance().getBaseUrl().substring("http://".length());
        PreferenceHelper.putBoolean(SpConstant.nomoreshow, true);
        PreferenceHelper.putString(SpConstant.splashAdInfo, "{adId:ad5,adLinkUrl:'" + base + "/page/ad5'}");
        // The stored splash ad is opened by tapping the splash image iv.
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.iv).performClick();
        Activity web = startedActivity();
        WebView page = web.findViewById(R.id.webView);
        assertEquals("http://" + base + "/page/ad5", shadowOf(page).getLastLoadedUrl());
        // No page loads under Robolectric, so the chrome client's callbacks are called directly:
        // first the title, then the location prompt.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "ad5");
        waitText(web.getWindow().getDecorView(), "ad5");
        boolean[] allowed = {false};
        // The callback records the allow flag, and the prompt's positive button must pass true.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://" + base, (o, allow, retain) -> allowed[0] = allow);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://" + base + " 请求获取您的位置信息", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> allowed[0]);
        // Going back from the web page must finish it and start home.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertTrue(startedActivity() instanceof MainNewActivity);
    }

    // L1
    @Test
    public void unopenedScreens() throws Exception {
        Activity home = home("13800000001");
        // FragmentHolderActivity.start hosts any fragment directly, which reaches screens that no
        // button opens.
        FragmentHolderActivity.start(home, new Fragment_empty());
        waitText(startedActivity().getWindow().getDecorView(), "敬请期待");
        FragmentHolderActivity.start(home, new RequestForPartnerFragment());
        waitText(startedActivity().getWindow().getDecorView(), "加盟合伙人");
        FragmentHolderActivity.start(home, new IntegralHistoryFragment());
        View history = startedActivity().getWindow().getDecorView();
        waitText(history, "积分明细");
        waitText(history, "2元抵用券");
        // (?s) lets dot match newlines. The history must show the coupon entry with its time and
        // -100 directly before the sign-in entry with its time and +10.
        assertTrue(texts(history).matches("(?s).*2元抵用券\n[-0-9 :]+\n-100\n签到\n[-0-9 :]+\n\\+10\n.*"));
    }
}
