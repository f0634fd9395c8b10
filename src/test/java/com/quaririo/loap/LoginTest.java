package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static String gamePage(Accounts.Account account) {
        return "url " + StubServer.HOST + "/game/index.html?gameToken=" + account.token + "&uname=" + account.userId
                + "&version=1.0.7&gameChannel=GHG";
    }

    /** Starts the app and logs in as a guest from the login dialog. */
    static Player loggedInAsGuest() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap GUEST");
        return player;
    }

    /** Starts the app and opens the mobile and email login page of the login dialog. */
    private static Player atAccountLogin() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap wa_btn_more_entrance");
        return player;
    }

    private static Accounts.Account only(Player player) {
        assertEquals(1, player.server.accounts.accounts.size());
        return player.server.accounts.accounts.values().iterator().next();
    }

    @Test
    public void guestLoginLoadsTheGamePage() {
        Player player = loggedInAsGuest();
        Accounts.Account account = only(player);
        assertTrue(player.printed(gamePage(account)));
        assertEquals("GUEST", UserData.getInstance().sdkPlatform);
        assertEquals(account.userId, UserData.getInstance().sdkUserId);
        assertEquals(account.token, UserData.getInstance().sdkToken);
    }

    @Test
    public void loginDialogOpensFromTheBridgeAndTheLoginButton() {
        Player player = new Player(null).start();
        player.run("call toLogin");
        assertTrue(player.topDialog().getClass().getSimpleName().equals("LoginDialog2"));
        player.run("back");
        assertTrue(player.printed("log 取消登录"));
        player.run("tap btnLogin");
        assertTrue(player.topDialog().getClass().getSimpleName().equals("LoginDialog2"));
    }

    @Test
    public void emailSignUpThenPasswordLoginWithTheSdkMessages() {
        Player player = atAccountLogin();
        player.run("tap Email");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed("toast Please enter a valid email address."));
        player.run("tap wa_btn_register_email");
        player.run("type wa_edt_signup_email ann@example.com");
        player.run("tap wa_btn_send_code_email_signup");
        player.run("type wa_edt_code_email_signup $code");
        player.run("type wa_edt_password_1 secret123");
        player.run("type wa_edt_password_2 secret123");
        player.run("tap wa_btn_email_signup");
        Accounts.Account account = only(player);
        assertEquals("ann@example.com", account.email);
        assertTrue(player.printed(gamePage(account)));

        player.run("call toLoginOut");
        player.run("tap OK");
        player.run("tap wa_btn_more_entrance");
        player.run("tap Email");
        player.run("type wa_edt_login_email ann@example.com");
        player.run("type wa_edt_password_email_login wrong123");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed("toast Incorrect account or password. (4057)"));
        player.waitFor(1000);
        player.run("type wa_edt_login_email bob@example.com");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed("toast Incorrect account or password. (4036)"));
        player.waitFor(1000);
        player.run("type wa_edt_login_email ann@example.com");
        player.run("type wa_edt_password_email_login secret123");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed(gamePage(account)));
        assertEquals("WINGA", UserData.getInstance().sdkPlatform);
    }

    @Test
    public void mobileLoginWithTheSmsCode() {
        Player player = atAccountLogin();
        player.run("type wa_edt_login_mobile 700123456");
        player.run("tap Get code");
        player.run("type wa_edt_code_mobile_login 000000");
        player.run("tap wa_btn_login_mobile");
        assertTrue(player.printed("toast Incorrect verification code."));
        assertTrue(player.server.accounts.accounts.isEmpty());
        player.waitFor(1000);
        player.run("type wa_edt_code_mobile_login $code");
        player.run("tap wa_btn_login_mobile");
        Accounts.Account account = only(player);
        assertEquals("93700123456", account.mobile);
        assertTrue(player.printed(gamePage(account)));
    }

    @Test
    public void forgottenPasswordIsReplacedByTheNewOne() {
        Player player = atAccountLogin();
        player.server.accounts.createEmailAccount("ann@example.com", "old12345");
        player.run("tap Email");
        player.run("tap wa_btn_forget_password");
        player.run("type wa_edt_email ann@example.com");
        player.run("tap wa_btn_send_email_code");
        player.run("type wa_edt_email_code $code");
        player.run("tap wa_btn_find_password");
        player.run("type wa_edt_password_1 new12345");
        player.run("type wa_edt_password_2 new12345");
        player.run("tap wa_btn_update_password");
        player.run("tap wa_btn_go_to_login");
        player.run("type wa_edt_login_email ann@example.com");
        player.run("type wa_edt_password_email_login new12345");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed(gamePage(only(player))));
    }

    @Test
    public void ghgPlatformWebLogin() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap Game Hollywood Games");
        Accounts.Account account = only(player);
        assertEquals(player.server.accounts.ghgUser, account.bound.get("GHG_INTEGRATION"));
        assertTrue(player.printed(gamePage(account)));
        assertEquals("GHG_INTEGRATION", UserData.getInstance().sdkPlatform);
    }

    @Test
    public void loginWaysNeedThePolicyAgreed() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap cb_privacy");
        player.run("tap GUEST");
        assertTrue(player.server.accounts.accounts.isEmpty());
        assertFalse(player.printed("url " + StubServer.HOST + "/game/index.html"));
    }

    @Test
    public void cachedSessionLogsInAgainAtTheNextStart() {
        Player player = loggedInAsGuest();
        player.relaunch().waitFor(3500);
        Accounts.Account account = only(player);
        assertTrue(player.printed(gamePage(account)));
    }

    @Test
    public void expiredCachedTokenOpensTheLoginDialogWithOneResult() {
        Player player = atAccountLogin();
        Accounts.Account account = player.server.accounts.createEmailAccount("ann@example.com", "secret123");
        player.run("tap Email");
        player.run("type wa_edt_login_email ann@example.com");
        player.run("type wa_edt_password_email_login secret123");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed(gamePage(account)));
        account.token = "expired";
        player.relaunch().waitFor(3500);
        assertTrue(player.printed("toast Login failed(4014):Token expired"));
        assertFalse(player.printed("log 登录失败"));
        player.run("tap wa_btn_more_entrance");
        player.run("tap Email");
        player.run("type wa_edt_login_email ann@example.com");
        player.run("type wa_edt_password_email_login secret123");
        player.run("tap wa_btn_login_email");
        assertTrue(player.printed(gamePage(account)));
    }
}
