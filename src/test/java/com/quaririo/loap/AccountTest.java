/*
 * Robolectric tests of the account flows. Each starts from a guest login, drives the SDK through a
 * scripted Player against a stub server, and then checks two things: the server's account store,
 * and the lines the player printed, such as logs, toasts, JS calls and activity starts.
 */
package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Finds the stub server's record for the account the SDK currently holds, by its SDK user id.
     */
    private static Accounts.Account account(Player player) {
        return player.server.accounts.accounts.get(UserData.getInstance().sdkUserId);
    }

    @Test
    public void userCenterShowsTheIdsAndThePaymentCenterLink() {
        Player player = LoginTest.loggedInAsGuest();
        String userId = UserData.getInstance().sdkUserId;
        player.run("call toShowUserCenter");
        assertEquals("UserNoticeDialog", player.topDialog().getClass().getSimpleName());
        assertEquals(userId, ((android.widget.TextView) player.find("tv_uid")).getText().toString());
        // The notice text must hold the payment center link built from the stub host and the user
        // id.
        assertTrue(((android.widget.TextView) player.find("tv_content")).getText().toString()
                .contains(StubServer.HOST + "/pay/center?user=" + userId));
        player.run("tap ibtn_close");
        assertTrue(player.printed("log 窗口关闭"));
    }

    @Test
    public void accountManagerBindsAndUnbindsAPlatform() {
        Player player = LoginTest.loggedInAsGuest();
        player.run("call toOpenAccountManager");
        assertTrue(player.printed("activity com.wa.sdk.wa.user.ui.activity.WAAccountActivity"));
        player.run("tap Bind#2");
        // After the bind, the store maps GHG_INTEGRATION to the stub's GHG user; after the unbind
        // that entry is gone.
        assertEquals(player.server.accounts.ghgUser, account(player).bound.get("GHG_INTEGRATION"));
        assertTrue(player.printed("log onBoundAccountChanged"));
        player.waitFor(1000);
        player.run("tap Unbind");
        player.run("tap OK");
        assertNull(account(player).bound.get("GHG_INTEGRATION"));
        assertTrue(player.printed("toast Account unbound."));
    }

    @Test
    public void accountManagerBindsAMobileNumber() {
        Player player = LoginTest.loggedInAsGuest();
        player.run("call toOpenAccountManager");
        player.run("tap Bind");
        player.run("type wa_edt_mobile 700555666");
        player.run("tap wa_btn_send_sms_code");
        player.run("type wa_edt_sms_code $code");
        player.run("tap wa_btn_bind_mobile");
        // The store keeps the number with the dialing code 93 in front of the typed 700555666.
        assertEquals("93700555666", account(player).mobile);
    }

    @Test
    public void accountManagerCreatesANewAccountAndSwitchesAccounts() {
        Player player = LoginTest.loggedInAsGuest();
        String first = UserData.getInstance().sdkUserId;
        player.run("call toOpenAccountManager");
        player.run("tap New account");
        player.run("tap OK");
        assertTrue(player.printed("log onLoginAccountChanged"));
        // The new account is a second record, and the first account loses its GUEST binding.
        assertEquals(2, player.server.accounts.accounts.size());
        assertNull(player.server.accounts.accounts.get(first).bound.get("GUEST"));

        player.run("call toOpenAccountManager");
        player.run("tap Switch account");
        player.run("tap Game Hollywood Games");
        // Switching with the other platform adds a third record, and onLoginAccountChanged is
        // logged twice in all.
        assertEquals(3, player.server.accounts.accounts.size());
        assertEquals(2, player.lines.stream().filter(line -> line.equals("log onLoginAccountChanged")).count());
    }

    @Test
    public void bindGhgFromThePageAndAgainGivesTheServersAnswer() {
        Player player = LoginTest.loggedInAsGuest();
        player.run("call toQueryBoundAccount");
        // The page sees not bound before the first bind and bound after it; a second bind is
        // refused with the server's error.
        assertTrue(player.printed("js queryBindGHG(false)"));
        player.run("call toBindAccount");
        assertTrue(player.printed("js bindBack(GHG_INTEGRATION)"));
        player.run("call toQueryBoundAccount");
        assertTrue(player.printed("js queryBindGHG(true)"));
        player.run("call toBindAccount");
        assertTrue(player.printed("toast Bind Error This account is already bound"));
    }

    @Test
    public void ghgAccountOfAnotherUserCannotBeBound() {
        Player player = LoginTest.loggedInAsGuest();
        // Another account already holds the GHG user, so the bind fails and the page's bindBack is
        // never called.
        player.server.accounts.createEmailAccount("ann@example.com", "secret123").bound.put("GHG_INTEGRATION",
                player.server.accounts.ghgUser);
        player.run("call toBindAccount");
        assertTrue(player.printed("toast Bind Error This account is already bound to another user"));
        assertFalse(player.printed("js bindBack"));
    }

    @Test
    public void deletedAccountCanBeRevokedAtTheNextLogin() {
        Player player = LoginTest.loggedInAsGuest();
        Accounts.Account account = account(player);
        player.run("call toDeleteAccount");
        player.run("tap wa_sdk_tv_next");
        // Next without the terms box ticked only shows a toast; the deletion is applied for after
        // it is ticked.
        assertTrue(player.printed("toast Please read and agree to the Account Deletion Terms first."));
        player.run("tap wa_sdk_cb_id_read");
        player.waitFor(1000);
        player.run("tap wa_sdk_tv_next");
        assertTrue(account.deleteDate != null);
        player.run("tap Done");
        assertTrue(player.printed("toast Your account deletion request has been sent."));
        // Applying for deletion clears the SDK token and brings back the login dialog.
        assertEquals("", UserData.getInstance().sdkToken);
        assertEquals("LoginDialog2", player.topDialog().getClass().getSimpleName());

        player.run("tap GUEST");
        // A guest login to the pending account asks first; revoking clears the deletion date and
        // reaches the game page.
        assertTrue(player.printed("dialog Account deletion pending"));
        player.run("tap Revoke and log in");
        assertNull(account.deleteDate);
        assertTrue(player.printed(LoginTest.gamePage(account)));
    }
}
