/*
 * Checks, under Robolectric, the rules behind the SMS login screen, QR-code scanning, API error
 * handling and the saving of the app token and user. Each test starts logged out, fetches an app
 * token where it needs one, and drives activities through helpers shared with StartJobsTest. It
 * waits on asynchronous results with waitFor and waitToast. Recorder and fail feed throwables
 * straight into an ApiObserver to read the ErrorResult it builds, and http wraps a status and body
 * into a retrofit HttpException.
 */
package cn.lannevo.baba;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.JsonParseException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.net.ConnectException;

import cn.lannevo.baba.activity.LoginActivity;
import cn.lannevo.baba.activity.MainActivity;
import cn.lannevo.baba.auth.AppTokenManager;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.UserBean;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static cn.lannevo.baba.StartJobsTest.click;
import static cn.lannevo.baba.StartJobsTest.home;
import static cn.lannevo.baba.StartJobsTest.next;
import static cn.lannevo.baba.StartJobsTest.scanned;
import static cn.lannevo.baba.StartJobsTest.screen;
import static cn.lannevo.baba.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the start, login and home jobs rest on.
 */
public class StartRulesTest extends AppTestBase {

    /**
     * Runs before every test so that no user saved by an earlier test leaks in; the isLoggedIn
     * assertions depend on it.
     */
    @Before
    public void loggedOut() {
        UserManager.getInstance().clearUser();
    }

    static void token() {
        // A one-slot array lets the lambda store the result; null means the token answer has not
        // arrived yet, which is what waitFor polls on.
        Boolean[] saved = {null};
        AppTokenManager.requestAppToken().subscribe(t -> saved[0] = t);
        waitFor(() -> saved[0] != null);
    }

    @Test
    public void smsLoginChecksPhoneAndCode() throws Exception {
        token();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment sms = login.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // A ten-digit number fails the phone check, so both sending a code and logging in must
        // stop at the same toast.
        type(login, R.id.et_phone, "1380000000");
        click(login, R.id.tv_send);
        waitToast("请输入正确的手机号");
        click(login, R.id.iv_login);
        waitToast("请输入正确的手机号");

        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.tv_send);
        // The code that was sent is read back from the fragment's private smsCode field once it is
        // set.
        waitFor(() -> field(sms, "smsCode") != null);
        String code = field(sms, "smsCode");
        // Dropping the first character of the code leaves it one character short, so the code
        // check rejects it.
        type(login, R.id.et_code, code.substring(1));
        click(login, R.id.iv_login);
        waitToast("请输入正确的验证码");
        // The right code with a different phone number gets the re-request toast, so a code only
        // counts for the number it was sent to.
        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_code, code);
        click(login, R.id.iv_login);
        waitToast("请重新获取验证码");
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void scanNeedsAllFiveFields() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login("13800000001");
        String[] fields = {"mOrderId=A1", "vmgId=vg1", "machineId=m1", "price=3.00", "discountPrice=2.50"};
        Activity home = home();
        click(home, R.id.rl_go_map);
        Activity map = StartJobsTest.open();
        for (Activity screen : new Activity[]{home, map}) {
            for (int missing = 0; missing <= fields.length; missing++) {
                StringBuilder code = new StringBuilder(missing < fields.length ? "http://x/?" : "not a link");
                for (int i = 0; i < fields.length && missing < fields.length; i++) {
                    if (i != missing) code.append(fields[i]).append('&');
                }
                // The home screen (MainActivity) and the map screen use different scan buttons.
                click(screen, screen instanceof MainActivity ? R.id.ll_scan : R.id.rl_scan);
                Intent scan = next();
                // Feeding the scan result back to the screen must always open
                // UnUsefulLinkFragment, whichever field is missing.
                shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, scanned(code.toString()));
                assertEquals(code.toString(), "UnUsefulLinkFragment", screen(next()));
            }
        }
    }

    /**
     * Keeps only the last ErrorResult passed to onFailure; onSuccess ignores results.
     */
    static class Recorder<T> extends ApiObserver<T> {
        ErrorResult error;

        Recorder() {
            super(null);
        }

        @Override
        public void onFailure(ErrorResult error) {
            this.error = error;
        }

        @Override
        public void onSuccess(T result) {
        }
    }

    /**
     * Calls onError directly with no network involved. It returns null if the observer never
     * reached onFailure.
     */
    static ErrorResult fail(Throwable e) {
        Recorder<String> observer = new Recorder<>();
        observer.onError(e);
        return observer.error;
    }

    static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void apiObserverErrorBranches() {
        // A JSON error body gives its message, a body that is not JSON or is empty keeps the HTTP
        // status with the message 未知错误, and a 401 gives no message.
        ErrorResult parsed = fail(http(500, "{\"status\":500,\"message\":\"余额不足\"}"));
        assertEquals("余额不足", parsed.message);
        ErrorResult unreadable = fail(http(500, "<html>"));
        assertEquals(500, unreadable.status);
        assertEquals("未知错误", unreadable.message);
        ErrorResult empty = fail(http(500, ""));
        assertEquals(500, empty.status);
        assertEquals("未知错误", empty.message);
        ErrorResult unauthorised = fail(http(401, ""));
        assertEquals(401, unauthorised.status);
        assertNull(unauthorised.message);
        assertEquals(502, fail(http(502, "")).status);
        waitToast("网络错误");
        assertEquals("解析错误", fail(new JsonParseException("x")).message);
        waitToast("解析错误");
        assertNotNull(fail(new ConnectException()));
        waitToast("网络连接异常，请检查您的网络状态");
        assertNotNull(fail(new EOFException()));
        assertNotNull(fail(new IllegalStateException()));
        waitToast("网络异常，请检查您的网络状态");

        // a token the server never gave
        PreferenceHelper.putString(SpConstant.apiToken, "stale");
        // A real request through NetworkApi; the 401 for the unknown token must reach onFailure
        // with its status.
        Recorder<UserBean> stale = new Recorder<>();
        NetworkApi.User.getUser().subscribeWith(stale);
        waitFor(() -> stale.error != null);
        assertEquals(401, stale.error.status);
    }

    @Test
    public void tokenAndUserAreSaved() {
        token();
        // The token is a UUID with its hyphens removed: 36 − 4 = 32 characters.
        assertEquals(32, PreferenceHelper.getString(SpConstant.apiToken).length());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(UserManager.getInstance().getUser().id);

        login("13800000003");
        assertEquals("1003", PreferenceHelper.getString(SpConstant.userId));
        // Renames the third seeded user, which this test expects to be the one behind 13800000003.
        server.data().getAsJsonArray("users").get(2).getAsJsonObject().addProperty("buName", "强哥");
        String[] seen = {null};
        // The saved userInfo is read inside the subscriber, so the assertion sees what fetchUser
        // stored.
        UserManager.getInstance().fetchUser().subscribe(u -> seen[0] = PreferenceHelper.getString(SpConstant.userInfo));
        waitFor(() -> seen[0] != null);
        assertTrue(seen[0].contains("强哥"));
        assertEquals("强哥", UserManager.getInstance().getUser().buName);

        UserManager.getInstance().clearUser();
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After clearUser, getUser still returns an object, but its fields are null.
        assertNull(UserManager.getInstance().getUser().buName);
    }
}
