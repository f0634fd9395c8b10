package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.core.WASdkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String LOGOUT_PAGE = "url " + StubServer.HOST + "/game/logout.html?version=1.0.7";

    @Test
    public void logoutEndsTheSessionAndOffersLoginAgain() {
        Player player = LoginTest.loggedInAsGuest();
        player.run("call toLoginOut");
        assertTrue(player.printed("dialog Notice | Do you want to log out? | Cancel OK"));
        // both buttons get the selectable background of the theme
        assertNotNull(player.find("OK").getBackground());
        assertNotNull(player.find("Cancel").getBackground());
        int before = player.lines.size();
        player.run("tap OK");
        assertTrue(player.lines.subList(before, player.lines.size()).contains(LOGOUT_PAGE));
        assertTrue(player.printed("toast You have logged out."));
        assertEquals("LoginDialog2", player.topDialog().getClass().getSimpleName());
        assertFalse(WASdkProperties.getInstance().isLogin());
        assertEquals("", UserData.getInstance().sdkToken);

        // the cache is cleared too: the next start asks again instead of logging in
        player.relaunch().waitFor(3500);
        assertEquals("LoginDialog2", player.topDialog().getClass().getSimpleName());
        assertFalse(player.printed("server /api/v6/fast_sign_in.do"));
        assertEquals(1, player.lines.stream().filter(line -> line.startsWith("server /api/v23/init.do")).count());
    }

    @Test
    public void cancelledLogoutKeepsTheSession() {
        Player player = LoginTest.loggedInAsGuest();
        String token = UserData.getInstance().sdkToken;
        player.run("call toLoginOut");
        player.run("tap Cancel");
        assertTrue(player.printed("toast Logout cancelled."));
        assertEquals(token, UserData.getInstance().sdkToken);
        assertTrue(WASdkProperties.getInstance().isLogin());
    }

    @Test
    public void refreshReloadsThePageOfTheLoginState() {
        Player player = new Player(null).start();
        int before = player.lines.size();
        player.run("call toRefush");
        assertTrue(player.lines.subList(before, player.lines.size()).contains(LOGOUT_PAGE));
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap GUEST");
        before = player.lines.size();
        player.run("call toRefush");
        assertTrue(player.lines.subList(before, player.lines.size())
                .contains(LoginTest.gamePage(player.server.accounts.accounts.values().iterator().next())));
    }
}
