package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wa.sdk.common.utils.WAUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import server.Config;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    private static Player started() {
        Player player = new Player(null).start();
        player.waitFor(500);
        return player;
    }

    /** The one event of that name that the tracking server received. */
    static JSONObject only(Player player, String event) {
        List<JSONObject> events = player.server.track.named(event);
        assertEquals(event, 1, events.size());
        return events.get(0);
    }

    @Test
    public void reportedEventIsPostedWithItsValues() throws Exception {
        Player player = started();
        player.run("call toReportPayEnd ghw_purchase Gems 3 4.99");
        player.waitFor(300);
        player.run("call toReport ghw_self_after_purchase");
        player.waitFor(300);
        JSONObject event = only(player, "ghw_purchase");
        assertEquals(Config.APP_ID, event.getString("appId"));
        JSONObject context = event.getJSONObject("context");
        assertEquals("Gems", context.getString("itemName"));
        assertEquals(3, context.getInt("itemAmount"));
        assertEquals(4.99, context.getDouble("price"), 0.001);
        // each event takes the next number of the sequence
        int order = Integer.parseInt(event.getString("eventOrder").substring(1));
        assertEquals("n" + (order + 1), only(player, "ghw_self_after_purchase").getString("eventOrder"));
    }

    @Test
    public void roleDataGoesOutWithLaterEvents() throws Exception {
        Player player = started();
        player.run("call toSetSDKData {\"serverId\":\"s7\",\"roleId\":\"r42\",\"roleName\":\"Hero\",\"roleLevel\":7}");
        player.run("call onLevelUp 9");
        player.run("call toReportRoleInfoUpdate ghw_user_info_update r42");
        player.waitFor(300);
        JSONObject event = only(player, "ghw_user_info_update");
        assertEquals("s7", event.getString("serverId"));
        assertEquals("r42", event.getString("gameUserId"));
        assertEquals(9, event.getJSONObject("context").getInt("level"));
        assertEquals(WAUtil.getMD5Hex(Config.APP_ID + "a1b2c3d4e5f60718" + event.getString("userId") + "s7"
                + event.getString("deviceId")), event.getJSONObject("context").getString("osign"));
    }

    @Test
    public void reservedNamesStayAndCustomNamesGetTheSelfPrefix() {
        Player player = started();
        player.run("call toReport tutorial_done");
        player.run("call toReport ghw_self_boss_killed");
        player.run("call toReportLevel ghw_self_lv 12");
        player.run("call toReportEnterGame ghw_user_import 1");
        player.run("call toReport iap_self_hand_transaction_event");
        player.run("call toReport ");
        player.waitFor(300);
        only(player, "ghw_self_tutorial_done");
        only(player, "ghw_self_boss_killed");
        only(player, "ghw_self_lv_12");
        only(player, "ghw_user_import");
        only(player, "iap_self_hand_transaction_event");
        assertEquals(0, player.server.track.named("ghw_self_").size() + player.server.track.named("").size());
    }

    @Test
    public void eventPostedWhileTheServerIsDownIsSentAtTheNextStart() {
        Player player = started();
        player.server.track.down = true;
        player.run("call toReport offline_sale");
        player.waitFor(300);
        assertEquals(1, player.server.track.named("ghw_self_offline_sale", true).size());

        Player next = started();
        only(next, "ghw_self_offline_sale");
        Player third = started();
        assertTrue(third.server.track.named("ghw_self_offline_sale").isEmpty());
    }

    @Test
    public void failedSessionEventIsTriedFourTimes() throws Exception {
        Player player = new Player(null).serve();
        player.server.track.down = true;
        player.launch();
        for (int minute = 0; minute < 6; minute++) {
            player.waitFor(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        player.waitFor(200);
        int starts = 0;
        for (JSONObject event : player.server.track.named("ghw_session", true)) {
            starts += event.getJSONObject("context").getInt("sessionType") == 0 ? 1 : 0;
        }
        assertEquals(4, starts);
    }
}
