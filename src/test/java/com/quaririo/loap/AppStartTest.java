package com.quaririo.loap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInitialisesTheSdkAndLoadsTheLogoutPage() {
        Player player = new Player(null).start();
        player.waitFor(500);
        assertTrue(player.printed("server /api/v4/config/client.do"));
        assertTrue(player.printed("server /api/v2/event/install/first_launch.do"));
        assertTrue(player.printed("url " + StubServer.HOST + "/game/logout.html?version=1.0.7"));
    }

    @Test
    public void failedOnlineConfigOffersRestartOrExit() {
        Player player = new Player(null).serve();
        player.server.handle("/api/v4/config/client.do",
                request -> StubServer.Answer.json(StubServer.result(500, "Server busy")));
        player.launch().waitFor(3500);
        assertTrue(player.printed("dialog Notice | The game failed to start. Please restart it. | Exit Restart"));
        assertFalse(player.printed("log 登录失败"));
        player.run("tap Restart");
        assertTrue(player.printed("activity com.quaririo.loap.MainActivity"));
    }
}
