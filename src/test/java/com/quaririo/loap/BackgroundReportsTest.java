package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quaririo.loap.EventTrackingTest.only;

import com.wa.sdk.wa.SdkConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundReportsTest {

    @Test
    public void startAndLoginSendTheBackgroundReports() throws Exception {
        Player player = new Player(null).start();
        player.waitFor(500);
        assertTrue(player.printed("server /api/v2/event/install/first_launch.do"));
        // no Play Store under Robolectric: the install referrer client answers "not supported"
        boolean referrerUnsupported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SdkConstants.sdkTag)) {
            referrerUnsupported |= item.msg.equals("FEATURE_NOT_SUPPORTED");
        }
        assertTrue(referrerUnsupported);

        // the first account the stand-in creates is 100001: an event the server queued for it is
        // sent once it logs in
        player.server.track.queue("100001", "ghw_purchase", 0.99, "USD");
        player.waitFor(3000);
        player.run("tap Agree");
        player.run("tap GUEST");
        player.waitFor(500);

        JSONObject purchase = only(player, "ghw_purchase");
        assertEquals("100001", purchase.getString("userId"));
        assertEquals(0.99, purchase.getJSONObject("context").getDouble("price"), 0.001);
        assertEquals("USD", purchase.getJSONObject("context").getString("currencyType"));
        assertTrue(player.server.track.queued.isEmpty());
        JSONObject loginWindow = only(player, "ghw_show_login_window").getJSONObject("context");
        assertTrue(loginWindow.getBoolean("showDialog"));
        only(player, "ghw_login");
    }
}
