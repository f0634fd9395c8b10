package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String gamePage(Accounts.Account account) {
        return "url " + StubServer.HOST + "/game/index.html?gameToken=" + account.token + "&uname=" + account.userId
                + "&version=1.0.7&gameChannel=GHG";
    }

    @Test
    public void guestLoginLoadsTheGamePage() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap GUEST");
        Accounts.Account account = player.server.accounts.accounts.values().iterator().next();
        assertTrue(player.printed(gamePage(account)));
        assertEquals("GUEST", UserData.getInstance().sdkPlatform);
        assertEquals(account.userId, UserData.getInstance().sdkUserId);
    }

    @Test
    public void cachedSessionLogsInAgainAtTheNextStart() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap GUEST");
        player.relaunch().waitFor(3500);
        Accounts.Account account = player.server.accounts.accounts.values().iterator().next();
        assertEquals(1, player.server.accounts.accounts.size());
        assertTrue(player.printed(gamePage(account)));
    }
}
