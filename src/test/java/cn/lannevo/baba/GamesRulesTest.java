package cn.lannevo.baba;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.lannevo.baba.fragment.vip.EggGameFragment;
import cn.lannevo.baba.fragment.vip.LuckPanFragment;
import cn.lannevo.baba.network.result.game.GameBean;

import static cn.lannevo.baba.GamesJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesRulesTest extends AppTestBase {

    private void set(String userId, String field, int value) {
        server.data().getAsJsonArray("users").forEach(u -> {
            if (u.getAsJsonObject().get("id").getAsString().equals(userId)) u.getAsJsonObject().addProperty(field, value);
        });
    }

    // G1: each drawn prize id (1..8) stops under the pointer
    @Test
    public void wheelStopsOnTheDrawnPrize() throws Exception {
        set("1001", "buZpNum", 8);
        Activity a = game("13800000001", "luck");
        waitFor(() -> prizes(a).size() == 8);
        List<GameBean> prizes = prizes(a);
        for (int id = 1; id <= 8; id++) {
            drawOnly(server, id);
            spin(a);
            assertEquals(id, prizes.get(slotUnderPointer(a)).id);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        }
    }

    // G2: the gold egg counts only gold-egg chances
    @Test
    public void goldEggUsesItsOwnChances() throws Exception {
        set("1001", "buZjdNum", 0);
        Activity a = game("13800000001", "glod");
        waitText(a.getWindow().getDecorView(), "您今日还有砸蛋机会：0次");
        assertEquals("今天的机会已经用完了", toastAfter(() -> a.findViewById(R.id.iv3).performClick()));
    }

    // G6: android.game knows luck, egg and glod; other names open nothing
    @Test
    public void bridgeOpensTheThreeGames() throws Exception {
        Activity web = webPage("13800000001");
        String[][] games = {{"luck", "转盘游戏"}, {"egg", "砸彩蛋游戏"}, {"glod", "砸金蛋游戏"}};
        for (String[] g : games) {
            callGame(web, g[0]);
            Activity a = startedActivity();
            assertTrue(fragment(a) instanceof LuckPanFragment || fragment(a) instanceof EggGameFragment);
            waitText(a.getWindow().getDecorView(), g[1]);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        callGame(web, "gold");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
