/*
 * Walks the start, login and home jobs S1–S10 from the splash screen. It reads the intents the app
 * starts from the application shadow and builds each target activity by hand, since started
 * activities are not launched by themselves. `next` takes the next explicit intent, `open` builds
 * the activity it names, and `screen` names a screen by its FRAGMENT_CLASS extra or its activity
 * class. Activity results are handed back explicitly with `receiveResult`. State carries across
 * steps through PreferenceHelper, UserManager, the server data and system properties that steer
 * login and location, so the before and after hooks reset the user and those properties for each
 * test.
 */
package cn.lannevo.baba;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.lannevo.baba.activity.LoginActivity;
import cn.lannevo.baba.activity.MainActivity;
import cn.lannevo.baba.activity.MainNewActivity;
import cn.lannevo.baba.activity.SplashActivity;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.network.result.order.OrderBean;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.umeng.message.PushAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, login and home jobs (S1–S10), driven from the launcher activity as a new user would.
 */
public class StartJobsTest extends AppTestBase {

    /**
     * Each test starts logged out, because the UserManager instance from `getInstance` outlives a
     * single test.
     */
    @Before
    public void loggedOut() {
        UserManager.getInstance().clearUser();
    }

    /**
     * These properties are set by s6 and s9; clearing them keeps later tests on the default
     * behaviour.
     */
    @After
    public void clearSettings() {
        System.clearProperty("umeng.weixin.installed");
        System.clearProperty("umeng.weixin.openid");
        System.clearProperty("baidu.location.fix");
    }

    /** The next screen the app opened (requests like the permission prompt skipped). */
    static Intent next() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array holds the result because the lambda cannot assign a local variable.
        Intent[] intent = {null};
        waitFor(() -> {
            // Intents without a component, such as the permission request, are discarded. Polling
            // continues until an explicit intent appears.
            do {
                intent[0] = app.getNextStartedActivity();
            } while (intent[0] != null && intent[0].getComponent() == null);
            return intent[0] != null;
        });
        return intent[0];
    }

    /**
     * Builds the activity class named in the intent by reflection; `setup` runs it through create,
     * start and resume. The caller chooses `T`, so a wrong expected type fails at the caller's
     * assignment. A missing class becomes an AssertionError, which fails the test.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open() {
        return open(next());
    }

    /**
     * Turns "a.b.VipFragment" into "VipFragment". Without the extra, a component
     * ".activity.MainNewActivity" becomes "MainNewActivity"; classes outside that package keep
     * their leading dot.
     */
    static String screen(Intent intent) {
        String fragment = intent.getStringExtra("FRAGMENT_CLASS");
        return fragment != null ? fragment.substring(fragment.lastIndexOf('.') + 1)
                : intent.getComponent().getShortClassName().replace(".activity.", "");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The empty wait lets the looper run whatever the click posted.
        waitFor(() -> true);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Launches the splash and waits until the app token and the opening ad are saved. */
    static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !TextUtils.isEmpty(PreferenceHelper.getString(SpConstant.splashAdInfo)));
        return splash;
    }

    /** From the launcher to home ("don't show again" saved), skipping the countdown. */
    static MainNewActivity home() {
        // With this preference set, skipping goes to home instead of the welcome screen (s1 shows
        // both cases).
        PreferenceHelper.putBoolean(SpConstant.nomoreshow, true);
        // Clicking the countdown text `tv` skips the wait.
        click(launch(), R.id.tv);
        MainNewActivity home = open();
        waitFor(() -> true);
        return home;
    }

    @Test
    public void s1_countsDownThenWelcomeOrHome() {
        // S1
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The countdown starts at 3 and drops once per 1000 ms.
        assertEquals("3 跳过", text(splash, R.id.tv));
        idleFor(1000);
        assertEquals("2 跳过", text(splash, R.id.tv));
        idleFor(2000);
        assertEquals("0 跳过", text(splash, R.id.tv));
        // At 0 the splash has not yet finished; the step after 0 ends it, and with the preference
        // unset it opens Welcome1fragment.
        assertFalse(splash.isFinishing());
        idleFor(1000);
        assertTrue(splash.isFinishing());
        assertEquals("Welcome1fragment", screen(next()));

        PreferenceHelper.putBoolean(SpConstant.nomoreshow, true);
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(second, R.id.tv);
        assertTrue(second.isFinishing());
        assertEquals("MainNewActivity", screen(next()));

        // Leaving with Back and then destroying the splash must cancel its countdown: after 4
        // seconds no screen has been started.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();   // left with Back: the countdown opens nothing afterwards
        left.pause().stop().destroy();
        idleFor(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void s2_splashAdSavedShownAndClicked() throws Exception {
        // S2
        launch();
        // Once the countdown ends, the saved ad info refers to ad5.
        idleFor(4000);
        assertTrue(PreferenceHelper.getString(SpConstant.splashAdInfo).contains("ad5"));
        // The welcome start from this run is cleared, so `next` below sees only what the ad click
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = again.findViewById(R.id.iv);
        assertTrue(ad.hasOnClickListeners());
        ad.performClick();
        assertTrue(again.isFinishing());
        Intent web = next();
        assertEquals("WebViewFragment", screen(web));
        // BACKTO makes the web page go on to the welcome screen on Back, as the end of this test
        // checks.
        assertTrue(web.getBundleExtra("FRAGMENT_ARGS").getBoolean("BACKTO"));
        assertTrue(web.getBundleExtra("FRAGMENT_ARGS").getString("URLSTRING").endsWith("/page/ad5"));
        // The server counts the click on the ad.
        waitFor(() -> adClicks("ad5") == 1);
        // A clicked ad stops the countdown: 5 seconds later nothing else has been opened.
        idleFor(5000);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity page = open(web);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals("Welcome1fragment", screen(next()));
    }

    /**
     * Reads the server's click count for an ad, with 0 when no click is recorded yet. An unknown
     * id gives -1, so a wait for 1 cannot pass by mistake.
     */
    int adClicks(String adId) {
        for (com.google.gson.JsonElement ad : server.data().getAsJsonArray("ads")) {
            if (adId.equals(ad.getAsJsonObject().get("adId").getAsString())) {
                return ad.getAsJsonObject().has("clicks") ? ad.getAsJsonObject().get("clicks").getAsInt() : 0;
            }
        }
        return -1;
    }

    @Test
    public void s3_welcomeChoicesAndDoubleBack() {
        // S3
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 4 seconds let the countdown end and start the welcome screen.
        idleFor(4000);
        Activity welcome = open();
        assertTrue(texts(welcome.getWindow().getDecorView()).contains("我是新手"));
        click(welcome, R.id.ll_choose);
        // Choosing newcomer saves the "don't show again" preference and opens Welcome2Fragment.
        click(welcome, R.id.iv_xinshou);
        assertTrue(PreferenceHelper.getBoolean(SpConstant.nomoreshow, false));
        assertEquals("Welcome2Fragment", screen(next()));

        click(welcome, R.id.iv_huiyuan);
        assertTrue(welcome.isFinishing());
        assertEquals("MainNewActivity", screen(next()));

        // The preference is reset so the next splash leads to the welcome screen again.
        PreferenceHelper.putBoolean(SpConstant.nomoreshow, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(4000);
        Activity other = open();
        // The first Back only shows the toast; a second Back finishes the screen.
        other.onBackPressed();
        waitToast("再按一次退出");
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void s4_newcomerBuyVipLogsInThenHome() {
        // S4
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(4000);
        click(open(), R.id.iv_xinshou);
        Activity newcomer = open();
        assertEquals("我是新手", text(newcomer, R.id.tv_title));
        click(newcomer, R.id.tv_buy_vip);
        // Buying VIP needs a login. `login` signs the account in, and the login result is then
        // handed to the newcomer screen, which goes home.
        Intent login = next();
        assertEquals("LoginActivity", screen(login));
        login("13800000001");
        shadowOf(newcomer).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(newcomer.isFinishing());
        assertEquals("MainNewActivity", screen(next()));

        // Reopened with the same intent while logged in, the newcomer screen hides the buy button.
        Activity again = open(newcomer.getIntent());
        assertEquals(View.GONE, again.findViewById(R.id.tv_buy_vip).getVisibility());
        click(again, R.id.tv_to_main);
        assertTrue(again.isFinishing());
        assertEquals("MainNewActivity", screen(next()));
    }

    @Test
    public void s5_smsLoginChecksAndReturnsToCaller() throws Exception {
        // S5
        MainNewActivity home = home();
        click(home, R.id.ll_acount);
        Intent request = next();
        LoginActivity login = open(request);
        Fragment sms = login.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // A 10-digit number is rejected before any code is sent.
        type(login, R.id.et_phone, "2380000000");
        click(login, R.id.tv_send);
        waitToast("请输入正确的手机号");
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.tv_send);
        // `smsCode` is set on the fragment once the code is sent.
        waitFor(() -> field(sms, "smsCode") != null);
        idleFor(1000);
        // One second after sending, the button shows a count such as "59秒" and stays disabled.
        assertTrue(text(login, R.id.tv_send).matches("5\\d秒"));
        assertFalse(login.findViewById(R.id.tv_send).isEnabled());
        String code = field(sms, "smsCode");
        // Picks a wrong code that surely differs from the real one: 222222 if the real code is
        // 111111, otherwise 111111.
        type(login, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        click(login, R.id.iv_login);
        waitToast("请输入正确的验证码");
        type(login, R.id.et_code, code);
        click(login, R.id.iv_login);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", UserManager.getInstance().getUserId());
        assertEquals("小明", UserManager.getInstance().getUser().buName);

        // The login result is handed to home, which then loads the account and shows its gold
        // count.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(home, R.id.tv_gold_count).equals("50.0个金元宝"));
    }

    /**
     * Reads the push agent's private alias map, keyed by alias type.
     */
    static Map<String, String> aliases() throws Exception {
        return field(PushAgent.getInstance(null), "aliases");
    }

    @Test
    public void s6_wechatLoginAndBindPhone() throws Exception {
        // S6
        aliases().clear();
        MainNewActivity home = home();
        click(home, R.id.rl_go_map);
        MainActivity map = open();
        click(map, R.id.ll_scan);
        LoginActivity login = open();
        // Without the installed property the app reports the client missing; with it but no
        // openid, authorisation is cancelled.
        click(login, R.id.tv_wechat_login);
        waitToast("请检查是否安装了微信客户端");
        System.setProperty("umeng.weixin.installed", "true");
        click(login, R.id.tv_wechat_login);
        waitToast("授权取消");

        // An openid with no account leads to the bind-phone screen.
        System.setProperty("umeng.weixin.openid", "wx-openid-new");
        click(login, R.id.tv_wechat_login);
        Intent bind = next();
        assertEquals("WechatLoginSuccessFragment", screen(bind));
        Activity binder = open(bind);
        Fragment f = fragment(binder);
        type(binder, R.id.et_phone, "13900000009");
        click(binder, R.id.tv_send);
        waitFor(() -> field(f, "sentCode") != null);
        type(binder, R.id.et_code, field(f, "sentCode"));
        click(binder, R.id.tv_done);
        waitFor(binder::isFinishing);
        assertEquals("13900000009", UserManager.getInstance().getUser().buMobile);
        // The bind screen's result is handed to the login screen, which then finishes.
        shadowOf(login).receiveResult(bind, Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
        // After login the push alias "BaBaApp" is set to the user id, asynchronously.
        waitFor(() -> UserManager.getInstance().getUserId().equals(aliases().get("BaBaApp")));

        // an openId with an account logs in at once
        UserManager.getInstance().clearUser();
        System.setProperty("umeng.weixin.openid", "wx-openid-1001");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.tv_wechat_login);
        waitFor(again::isFinishing);
        assertEquals("1001", UserManager.getInstance().getUserId());
        waitFor(() -> "1001".equals(aliases().get("BaBaApp")));
    }

    @Test
    public void s7_homeLoggedInAndOut() {
        // S7
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !TextUtils.isEmpty(PreferenceHelper.getString(SpConstant.splashAdInfo)));
        idleFor(4000);
        // Opened directly while logged out, home shows the banner text, "0 元" and no count badge,
        // and its entries lead to login.
        MainNewActivity out = open(new Intent(RuntimeEnvironment.getApplication(), MainNewActivity.class));
        waitFor(() -> text(out, R.id.text_banner).contains("新店开业，全场八折"));
        assertEquals("0 元", text(out, R.id.tv_gold_count));
        assertEquals(View.INVISIBLE, out.findViewById(R.id.tv_count).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(out, R.id.rl_go_shop);
        assertEquals("LoginActivity", screen(next()));
        click(out, R.id.rl_scan);
        assertEquals("LoginActivity", screen(next()));
        // While logged out, no dialog has been shown.
        assertEquals(null, ShadowDialog.getLatestDialog());

        login("13800000001");
        // Raises the server's version field before home opens; the dialog checked at the end of
        // this block appears after this change.
        server.data().getAsJsonObject("version").addProperty("andriodVersion", 9);
        MainNewActivity home = home();
        waitFor(() -> text(home, R.id.tv_gold_count).equals("50.0个金元宝"));
        waitFor(() -> text(home, R.id.tv_count).equals("5") && text(home, R.id.tv_gold_tip).contains("还可领取6个"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_count).getVisibility());
        assertEquals("您还可领6个金元宝", text(home, R.id.tv_left_gold));
        assertTrue(text(home, R.id.tv_gold_tip).startsWith("满返累计提示："));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The banner's first child is its ViewPager. The page whose left edge equals the pager's
        // scroll position is the one on screen.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        page.performClick();
        Intent ad = next();
        assertEquals("WebViewFragment", screen(ad));
        assertTrue(ad.getBundleExtra("FRAGMENT_ARGS").getString("URLSTRING").endsWith("/page/ad1"));
        // The server records the click on banner ad1.
        waitFor(() -> adClicks("ad1") == 1);

        home.onBackPressed();
        waitToast("再按一次退出");
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void s8_everyHomeEntryOpensItsScreen() {
        // S8
        login("13800000001");
        MainNewActivity home = home();
        waitFor(() -> text(home, R.id.tv_gold_count).equals("50.0个金元宝"));
        waitFor(() -> true);
        // `entries` and `screens` are matched by index, so they must be changed together.
        int[] entries = {R.id.iv_left, R.id.iv_right, R.id.ll_acount, R.id.rl_go_tequan, R.id.rl_go_shop,
                R.id.rl_go_map, R.id.tv_jiameng, R.id.tv_kefu, R.id.rl_get_money};
        String[] screens = {"VipFragment", "MessageFragment", "MyCountFragment", "GiftFragment",
                "ShopCenterFragment", "MainActivity", "WebViewFragment", "Fragment_Kefu", "SeeAdFragment"};
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            Intent intent = next();
            assertEquals(screens[i], screen(intent));
            Activity opened = open(intent);
            assertFalse(screens[i], opened.isFinishing());
            waitFor(() -> true);
        }

        // The extra TO = 1 makes home go straight on to GameBuyVipFragment.
        open(new Intent(home.getIntent()).putExtra("TO", 1));   // started to buy VIP
        assertEquals("GameBuyVipFragment", screen(next()));

        UserManager.getInstance().clearUser();
        login("13800000002");
        MainNewActivity other = open(home.getIntent());
        waitFor(() -> text(other, R.id.tv_gold_count).equals("0.5个金元宝"));
        waitFor(() -> true);
        // until the profit counts arrive, the entry keeps its default target
        waitFor(() -> {
            click(other, R.id.rl_go_tequan);
            return "GiftDetailFragment".equals(screen(next()));
        });
    }

    /**
     * Markers are the map's child views whose tag is a Marker.
     */
    static List<View> markers(MapView map) {
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) markers.add(map.getChildAt(i));
        }
        return markers;
    }

    /**
     * Converts the screen position of the map view's centre into a coordinate through the map
     * projection.
     */
    static LatLng centre(MapView map) {
        int[] at = new int[2];
        map.getLocationOnScreen(at);
        return map.getMap().getProjection().fromScreenLocation(
                new Point(at[0] + map.getWidth() / 2, at[1] + map.getHeight() / 2));
    }

    /**
     * Presses at (100, 100), moves in 10 equal steps and releases at (100 + dx, 100 + dy). With dx
     * = 300 the first move is at x = 130.
     */
    static void drag(View v, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 100 + dx * i / 10, 100 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void s9_machineMap() throws Exception {
        // S9
        System.setProperty("baidu.location.fix", "30.53,114.36");
        MainNewActivity home = home();
        click(home, R.id.rl_go_map);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next()).setup();
        MainActivity map = screen.get();
        MapView mapView = map.findViewById(R.id.bmapView);
        // Four markers: two with the drinks-machine icon, one gift machine and one marquee machine
        // (`main_maquen`).
        waitFor(() -> markers(mapView).size() == 4);
        assertEquals(30.53, centre(mapView).latitude, 1e-6);
        assertEquals(114.36, centre(mapView).longitude, 1e-6);
        Map<Integer, Integer> icons = new HashMap<>();
        View marquee = null;
        for (View m : markers(mapView)) {
            int icon = shadowOf(((ImageView) m).getDrawable()).getCreatedFromResId();
            icons.merge(icon, 1, Integer::sum);
            if (icon == R.drawable.main_maquen) marquee = m;
        }
        assertEquals(Integer.valueOf(2), icons.get(R.drawable.mian_yinliaoji));
        assertEquals(Integer.valueOf(1), icons.get(R.drawable.main_lipinji));
        marquee.performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_detail).getVisibility());
        assertEquals("街道口商场一楼", text(map, R.id.tv_address));
        assertEquals("跑马灯机", text(map, R.id.tv_machine_type));
        assertEquals("机器编号: BB-M-002", text(map, R.id.tv_machine_code));
        click(map, R.id.tv_close);
        assertEquals(View.GONE, map.findViewById(R.id.ll_detail).getVisibility());

        drag(mapView, 300, 200);
        waitFor(() -> true);
        // After the drag the centre has moved more than 0.0005 degrees of longitude; reset returns
        // it to the fix.
        assertTrue(Math.abs(centre(mapView).longitude - 114.36) > 0.0005);
        click(map, R.id.iv_reset);
        assertEquals(30.53, centre(mapView).latitude, 1e-6);
        assertEquals(114.36, centre(mapView).longitude, 1e-6);

        screen.pause();   // in the background no fix is taken; back in front they come again
        System.setProperty("baidu.location.fix", "30.60,114.30");
        idleFor(10000);
        // While the screen is paused, the new fix is not taken even after 10 seconds; once
        // resumed, it arrives.
        assertEquals(30.53, ((BDLocation) field(map, "currentLocation")).getLatitude(), 1e-6);
        screen.resume();
        waitFor(() -> ((BDLocation) field(map, "currentLocation")).getLatitude() == 30.60);
    }

    /**
     * Builds the result intent the scanner library returns for a QR code with `text`.
     */
    static Intent scanned(String text) {
        return CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
    }

    @Test
    public void s10_scanCreatesOrderOrSaysInvalid() {
        // S10
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login("13800000001");
        MainNewActivity home = home();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(home, R.id.rl_scan);
        Intent scan = next();
        assertEquals("SimpleScannerActivity", screen(scan));
        Activity scanner = open(scan);
        assertEquals("当前购买扫一扫", text(scanner, R.id.tv_title));

        // zxing's decoder hands its result to the scanner's view, which beeps and answers
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        Handler decoder = ReflectionHelpers.getField(((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView(), "resultHandler");
        // This code differs from the one accepted below only by lacking discountPrice, and it
        // leads to the invalid-link screen.
        Message.obtain(decoder, R.id.zxing_decode_succeeded, new BarcodeResult(new Result("http://x/?mOrderId=A1&vmgId=vg1&machineId=m1&price=3.00", null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        waitFor(scanner::isFinishing);
        // The scanner's own result is handed to home, as the activity result would be.
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent invalid = next();
        assertEquals("UnUsefulLinkFragment", screen(invalid));
        Activity retry = open(invalid);
        assertEquals("无效二维码", text(retry, R.id.tv_title));
        // Retry finishes the invalid-code screen with a result that makes home open the scanner
        // again.
        click(retry, R.id.tv_retry);
        assertTrue(retry.isFinishing());
        shadowOf(home).receiveResult(invalid, shadowOf(retry).getResultCode(), shadowOf(retry).getResultIntent());
        Intent again = next();
        assertEquals("SimpleScannerActivity", screen(again));

        shadowOf(home).receiveResult(again, Activity.RESULT_OK,
                scanned("http://x/?mOrderId=A1&vmgId=vg1&machineId=m1&price=3.00&discountPrice=2.50"));
        // The pay screen opens only after the order is created asynchronously, so its start is
        // awaited first.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pay = next();
        assertEquals("GamePayFragment", screen(pay));
        OrderBean order = (OrderBean) pay.getBundleExtra("FRAGMENT_ARGS").getSerializable("SCANRESULT");
        assertEquals("A1", order.vmOrderId);
        // The real price comes from discountPrice (2.50), not from price (3.00).
        assertEquals(2.50, order.bcoRealPrice, 0.001);
    }
}
