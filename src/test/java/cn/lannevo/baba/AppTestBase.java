/*
 * Base for the app's Robolectric tests. Each test gets its own BackendServer, plus static helpers
 * that sign in, open screens and read views. All waiting rests on waitFor, which polls a condition
 * while idling the main looper; settle adds OkHttp's dispatcher to this and idleFor adds the
 * looper clock. The screen helpers consume Robolectric's queue of started intents, so each click
 * that starts a screen must be followed by exactly one started() or startedActivity().
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.lannevo.baba.activity.MainNewActivity;
import cn.lannevo.baba.auth.AppTokenManager;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.backend.BackendServer;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.RetrofitClient;
import cn.lannevo.baba.network.result.user.UserBean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in on the app's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Tests change the server's answers by editing its JSON through data().
     */
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // A new server is started before every test and stopped after it, so data edits do not
        // carry over between tests.
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper (where answers are delivered) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is ten seconds. The condition is checked after each idle, so waitFor(() ->
        // true) runs the main looper exactly once.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Work posted to the main looper, such as answers delivered there, runs here so
                // that the condition can see its effects.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // The 20 ms sleep lets background threads such as network calls and toast posting
                // move on between polls.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no request is under way and the answers are delivered. */
    public static void settle() {
        okhttp3.Dispatcher dispatcher = RetrofitClient.getOkHttpClient().dispatcher();
        int[] quiet = {0};
        // quiet counts polls in a row that find no running call, and a running call resets it to
        // 0. Three in a row are required because an answer delivered on one pass can start a
        // follow-up request. For example, counts of 1, 0, 1, 2, 3 return on the fifth poll.
        waitFor(() -> (quiet[0] = dispatcher.runningCallsCount() == 0 ? quiet[0] + 1 : 0) >= 3);
    }

    /** Lets the main looper's clock run on, once the answers under way have arrived. */
    public static void idleFor(long millis) {
        settle();
        // Advances the looper clock, which runs delayed posts such as animation steps due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in as the app does after an SMS login: app token, user by phone, user saved. */
    public static UserBean login(String phone) {
        // One-element arrays carry the results out of the lambdas. If either call fails, its slot
        // stays null and the wait times out.
        final Boolean[] token = {null};
        AppTokenManager.requestAppToken().subscribe(t -> token[0] = t);
        waitFor(() -> token[0] != null);
        final UserBean[] user = {null};
        NetworkApi.User.phoneRegister(phone).subscribe(u -> user[0] = u);
        waitFor(() -> user[0] != null);
        // The user is saved so that screens built afterwards see it as signed in.
        UserManager.getInstance().saveUser(user[0]);
        return user[0];
    }

    /** The activity the app started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedActivity() {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, resume and visible before
            // returning it.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts under a view, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and empty
        // TextViews add nothing. For example, a group holding "a", an empty text and a hidden "b"
        // gives "a\n".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The text of the TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The fragment a screen shows as its content. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity a) {
        // The result is null when the screen did not put its fragment in android.R.id.content.
        return (T) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A field declared by the object's own class, read by reflection. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields of the runtime class itself, so asking for a field
        // declared in a superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Home, signed in as this phone, with what it started by itself set aside. */
    public static Activity signedInHome(String phone) {
        login(phone);
        Activity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // One looper pass delivers what home posted while it started.
        waitFor(() -> true);
        // Drains every intent home started, so the next started() only sees what the test
        // triggers.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        return home;
    }

    /** The screen the app started last; requests to other apps (permissions) are passed over. */
    public static Activity started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Intents without a component, such as permission requests to other apps, are dropped
        // until an explicit one heads the queue.
        while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
            app.getNextStartedActivity();
        }
        return startedActivity();
    }

    /** A click on a view of the screen, then the screen that opens. */
    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return started();
    }

    /** Toasts come from ToastUtil's own thread: waits for this one, then clears them. */
    public static void waitToast(String expected) {
        // Reset clears the toasts so that a later wait cannot be satisfied by this one.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The backend's user with this id. */
    public static JsonObject user(AppTestBase t, String id) {
        // The object returned is the one inside the server's data, so adding a property to it
        // changes what the server answers. An unknown id fails with an AssertionError naming the
        // id.
        for (JsonElement u : t.server.data().getAsJsonArray("users")) {
            if (id.equals(u.getAsJsonObject().get("id").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}
