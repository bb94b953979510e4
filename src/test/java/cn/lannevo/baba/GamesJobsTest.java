package cn.lannevo.baba;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import cn.lannevo.baba.activity.SplashActivity;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.fragment.ticket.MyTicketsFragment;
import cn.lannevo.baba.fragment.vip.GoodsPartOfRewardFragment;
import cn.lannevo.baba.fragment.vip.LuckPanFragment;
import cn.lannevo.baba.network.result.game.GameBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesJobsTest extends AppTestBase {

    /** Home after the splash's skip, logged in as this phone. */
    static Activity home(String phone) {
        login(phone);
        PreferenceHelper.putBoolean2(SpConstant.nomoreshow, true);
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.tv).performClick();
        return startedActivity();
    }

    static Fragment fragment(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Home → a banner ad's web page → the page script calls android.game(type). */
    static Activity game(String phone, String type) throws Exception {
        Activity home = home(phone);
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Activity web = startedActivity();
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("android");
        Method game = bridge.getClass().getDeclaredMethod("game", String.class);
        game.setAccessible(true);
        game.invoke(bridge, type);
        return startedActivity();
    }

    static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Makes the wheel's draw land on the prize with this id only. */
    void drawOnly(int id) {
        for (JsonElement g : server.data().getAsJsonArray("games")) {
            g.getAsJsonObject().addProperty("rate", g.getAsJsonObject().get("id").getAsInt() == id ? 10 : 0);
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The prize (0-based slot) under the wheel's pointer: slot i is drawn at 90 + 45i + angle degrees. */
    static int slotUnderPointer(Activity a) throws Exception {
        float angle = (Float) field(a.findViewById(R.id.rotatePan), "angle");
        return ((Math.round((180 - angle) / 45f) % 8) + 8) % 8;
    }

    static void waitText(View v, String text) {
        try {
            waitFor(() -> texts(v).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in:\n" + texts(v));
        }
    }

    static String toastAfter(Runnable r) {
        ShadowToast.reset();
        r.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void spin(Activity a) {
        a.findViewById(R.id.go).performClick();
        waitFor(() -> true);
        idleFor(2000);
        waitFor(() -> { idleFor(100); return ShadowDialog.getLatestDialog().isShowing(); });
    }

    // G1
    @Test
    @SuppressWarnings("unchecked")
    public void luckyWheel() throws Exception {
        drawOnly(3);
        Activity a = game("13800000001", "luck");
        View screen = a.getWindow().getDecorView();
        waitText(screen, "您今日还有转盘机会：3次");
        List<GameBean> prizes = (List<GameBean>) field(a.findViewById(R.id.rotatePan), "games");
        waitFor(() -> prizes.size() == 8 && prizes.stream().allMatch(g -> g.bitmap != null));
        for (int left = 2; left >= 0; left--) {
            spin(a);
            assertEquals(3, prizes.get(slotUnderPointer(a)).id);
            assertTrue(dialogText().contains("恭喜您获得\n1元饮料券2张!"));
            String times = "您今日还有转盘机会：" + left + "次";
            waitText(screen, times);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        }
        assertEquals("转盘次数不足，请明天再来", toastAfter(() -> a.findViewById(R.id.go).performClick()));
        a.findViewById(R.id.tv_right).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.game_luck)));
        a.findViewById(R.id.tv_ticket).performClick();
        assertTrue(fragment(startedActivity()) instanceof MyTicketsFragment);
    }

    /** Sets a chip's draw rate (the egg draw is out of 100). */
    void chipRate(String chipId, int rate) {
        for (JsonElement c : server.data().getAsJsonArray("chips")) {
            if (c.getAsJsonObject().get("chipId").getAsString().equals(chipId)) c.getAsJsonObject().addProperty("rate", rate);
        }
    }

    /** Smashes an egg and waits for the game dialog; returns it. */
    static Dialog smash(Activity a, int egg) throws Exception {
        a.findViewById(egg).performClick();
        waitFor(() -> { idleFor(100); Dialog d = (Dialog) field(fragment(a), "eggDialog"); return d != null && d.isShowing(); });
        return (Dialog) field(fragment(a), "eggDialog");
    }

    static String result(Dialog d) {
        waitFor(() -> { idleFor(200); return d.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE; });
        return ((TextView) d.findViewById(R.id.tv_des)).getText().toString();
    }

    // G2
    @Test
    public void eggGame() throws Exception {
        chipRate("ch1", 100);
        Activity a = game("13800000001", "egg");
        View screen = a.getWindow().getDecorView();
        waitText(screen, "砸彩蛋游戏");
        waitText(screen, "您今日还有砸蛋机会：2次");
        Dialog d = smash(a, R.id.iv1);
        assertEquals("恭喜您获得蓝牙音箱碎片1个", result(d));
        waitText(screen, "您今日还有砸蛋机会：1次");
        d.findViewById(R.id.iv_close).performClick();
        chipRate("ch1", 0);
        d = smash(a, R.id.iv5);
        idleFor(2500);
        assertEquals(View.GONE, d.findViewById(R.id.ll_result).getVisibility());
        assertEquals("很抱歉，您未砸中大奖！再接再厉！", result(d));
        d.findViewById(R.id.iv_ad).performClick();
        assertTrue(fragment(startedActivity()) instanceof WebViewFragment);
        assertEquals("今天的机会已经用完了", toastAfter(() -> a.findViewById(R.id.iv9).performClick()));
        a.findViewById(R.id.tv_right).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.game_egg)));
        a.findViewById(R.id.tv_go).performClick();
        assertTrue(fragment(startedActivity()) instanceof GoodsPartOfRewardFragment);
    }
}
