/*
 * Robolectric tests of the game screens' rules, run against the local backend server whose stored
 * user records each test edits directly. Helpers shared with GamesJobsTest open a game screen, fix
 * the next draw's answer and read private fields. The tests then click, advance the main looper's
 * clock with idleFor or waitFor, and assert on views, dialogs, toasts and the stored user record.
 * Order matters: each spin is first seen as started (the pan's spinning field), so a later server
 * change lands between the click and the draw request.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import cn.lannevo.baba.backend.BackendServer;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.vip.EggGameFragment;
import cn.lannevo.baba.fragment.vip.LuckPanFragment;
import cn.lannevo.baba.network.result.game.GameBean;

import static cn.lannevo.baba.GamesJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesRulesTest extends AppTestBase {

    /**
     * Writes a numeric property straight into the backend's stored record for this user, so the
     * app's next request sees it; Gson's addProperty replaces any existing value of that name.
     */
    private void set(String userId, String field, int value) {
        user(this, userId).addProperty(field, value);
    }

    // G1: each drawn prize id (1..8) stops under the pointer
    @Test
    public void wheelStopsOnTheDrawnPrize() throws Exception {
        set("1001", "buZpNum", 8);
        // Eight spins are granted first so the eight draws below never run out of chances.
        Activity a = game("13800000001", "luck");
        // The prize list arrives asynchronously, so it is captured once, after all eight are
        // present, and its indexes stay fixed across the rounds.
        waitFor(() -> prizes(a).size() == 8);
        List<GameBean> prizes = prizes(a);
        // For each id the server is made to draw exactly that prize, and the slot under the
        // pointer must map back to it. For example, id 3 must leave the list entry whose id is 3
        // under the pointer, wherever it sits on the wheel.
        for (int id = 1; id <= 8; id++) {
            drawOnly(server, id);
            spin(a);
            assertEquals(id, prizes.get(slotUnderPointer(a)).id);
            // The prize dialog is closed before the next round, so getLatestDialog in the next
            // round refers to that round's dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        }
    }

    // G1: a refused draw shows one tip and frees go; so does a draw that never answers, after 12 s
    @Test
    public void wheelRecoversFromAFailedOrLostDraw() throws Exception {
        Activity a = game("13800000001", "luck");
        View go = a.findViewById(R.id.go);
        View pan = a.findViewById(R.id.rotatePan);
        go.performClick();
        // Waiting for spinning proves the click was accepted before the chances are removed, so
        // the draw request that follows sees zero.
        waitFor(() -> field(pan, "spinning"));
        set("1001", "buZpNum", 0);   // the spins are gone before the draw is asked
        // Two simulated seconds let the refused draw come back; go is then expected to be enabled
        // again.
        idleFor(2000);
        waitFor(go::isEnabled);
        // The fragment's private tipDialog is read reflectively so the same dialog object can be
        // checked again later in the test.
        Dialog tip = field(fragment(a), "tipDialog");
        assertTrue(tip.isShowing());
        assertTrue(texts(tip.getWindow().getDecorView()).contains("服务器开小差了"));
        tip.findViewById(R.id.iv_close).performClick();
        idleFor(12000);
        assertFalse(tip.isShowing());   // the draw's 12 s timeout went with its failure

        set("1001", "buZpNum", 1);
        go.performClick();
        waitFor(() -> field(pan, "spinning"));
        // The backend is stopped and a plain socket is bound to its port on loopback. Connections
        // are accepted but never answered, so only the app's own 12 s timeout can end the draw;
        // try-with-resources closes the socket after the checks.
        server.stop();
        try (ServerSocket silent = new ServerSocket(BackendServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));   // the draw is asked and never answered
            // The timeout shows the same tip dialog again and re-enables go.
            assertTrue(tip.isShowing());
            assertTrue(go.isEnabled());
        }
    }

    // G1: a spin left before its draw is asked draws nothing
    @Test
    public void spinLeftBehindDrawsNothing() throws Exception {
        // The game is opened through the web bridge, and its activity is built by hand from the
        // started intent. This gives the test the ActivityController, so it can drive the screen's
        // lifecycle.
        callGame(webPage("13800000001"), "luck");
        ActivityController<FragmentHolderActivity> screen = Robolectric.buildActivity(FragmentHolderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View pan = screen.get().findViewById(R.id.rotatePan);
        screen.get().findViewById(R.id.go).performClick();
        waitFor(() -> field(pan, "spinning"));
        // The screen is torn down while the wheel spins and before the draw request is made.
        screen.pause().stop().destroy();
        // Thirteen seconds run past the draw's 12 s window; the stored count must still be 3, so
        // the abandoned spin consumed nothing.
        idleFor(13000);
        settle();
        assertEquals(3, user(this, "1001").get("buZpNum").getAsInt());
    }

    // G2: the gold egg counts only gold-egg chances
    @Test
    public void goldEggUsesItsOwnChances() throws Exception {
        set("1001", "buZjdNum", 0);
        Activity a = game("13800000001", "glod");
        // With buZjdNum at 0, the gold egg screen shows zero chances, and tapping an egg only
        // toasts that the chances are used up.
        waitText(a.getWindow().getDecorView(), "您今日还有砸蛋机会：0次");
        assertEquals("今天的机会已经用完了", toastAfter(() -> a.findViewById(R.id.iv3).performClick()));
    }

    // G6: android.game knows luck, egg and glod; other names open nothing
    @Test
    public void bridgeOpensTheThreeGames() throws Exception {
        Activity web = webPage("13800000001");
        // Each bridge name is paired with the title its screen must show; every name must open one
        // of the two game fragments.
        String[][] games = {{"luck", "转盘游戏"}, {"egg", "砸彩蛋游戏"}, {"glod", "砸金蛋游戏"}};
        for (String[] g : games) {
            callGame(web, g[0]);
            Activity a = startedActivity();
            assertTrue(fragment(a) instanceof LuckPanFragment || fragment(a) instanceof EggGameFragment);
            waitText(a.getWindow().getDecorView(), g[1]);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // gold differs from the accepted glod, and it must start nothing.
        callGame(web, "gold");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
