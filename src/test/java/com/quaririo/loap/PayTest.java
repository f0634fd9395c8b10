package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.wa.sdk.pay.model.WAPayReportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Payments;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static Player loggedIn(Player player) {
        player.waitFor(3500);
        player.run("tap Agree");
        player.run("tap GUEST");
        return player;
    }

    private static int count(Player player, String start) {
        int n = 0;
        for (String line : new ArrayList<>(player.lines)) {
            n += line.startsWith(start) ? 1 : 0;
        }
        return n;
    }

    /** Lets up to ten seconds pass until n lines starting so have been printed; returns how many were. */
    private static int until(Player player, String start, int n) {
        for (int i = 0; i < 20 && count(player, start) < n; i++) {
            player.waitFor(500);
        }
        return count(player, start);
    }

    private static void letTimePass(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(minutes, TimeUnit.MINUTES);
    }

    /** Pays on the cashier page once it shows. */
    private static void tapPay(Player player) {
        until(player, "server /pay/cashier", 2);
        player.waitFor(300);
        player.run("tap Pay");
    }

    @Test
    public void payListsTheServersChannelsAndTheUnpaidCashierEndsInTheFailureToast() {
        Player player = loggedIn(new Player(null).start());
        assertTrue(player.printed("server /api/v9/pay/products.do"));
        player.run("call toPay gems_100 order-7");
        assertTrue(player.printed("dialog Choose a payment method | BOACOMPRA WA_SANDBOX Payment center"));
        player.run("tap BOACOMPRA");
        assertTrue(player.printed("activity com.wa.sdk.ghgp.pay.WAGhgpActivity"));
        tapPay(player);
        assertEquals(1, until(player, "toast Payment failed:Payment failed.", 1));
        Payments.Order order = player.server.payments.lastOrder();
        assertEquals("order-7", order.extInfo);
        assertFalse(order.paid);
        assertTrue(player.server.payments.purchaseLogs.isEmpty());
    }

    @Test
    public void payAsksForLoginRefusesARepeatWithinASecondAndClosesWithTheActivity() {
        Player player = new Player(null).start();
        player.waitFor(3500);
        int loginDialogs = count(player, "dialog Privacy reminder") + count(player, "dialog Choose how to log in");
        player.run("call toPay gems_100 early");
        assertTrue(player.printed("toast Payment failed:Not loginAccount!"));
        assertEquals(loginDialogs + 1, count(player, "dialog Privacy reminder") + count(player, "dialog Choose how to log in"));
        player.run("tap Agree");
        player.run("tap GUEST");

        player.run("call toPay gems_100 first");
        player.run("call toPay gems_100 second");
        assertTrue(player.printed("toast Payment failed:Pay too frequency, please try again later"));
        player.run("back");
        player.waitFor(1000);
        player.run("call toPay gems_100 third");
        assertEquals(2, count(player, "dialog Choose a payment method"));

        Dialog payDialog = player.topDialog();
        assertEquals("PayDialog", payDialog.getClass().getSimpleName());
        player.relaunch();
        assertFalse(payDialog.isShowing());
    }

    @Test
    public void sandboxAnswersUnpaidAndAPaidOrderSucceedsAndIsConfirmedAfterTheReportDelay() {
        Player player = new Player(null).serve();
        player.server.config.values.put("uploadPurchaseLog", 1);
        loggedIn(player.launch());
        player.run("call toPay gems_500 sandbox-1");
        player.run("tap WA_SANDBOX");
        assertEquals(1, until(player, "toast Payment failed:Payment Failed.", 1));

        player.waitFor(1000);
        player.run("call toPay gems_500 order-8");
        player.run("tap BOACOMPRA");
        until(player, "server /pay/cashier", 1);
        Payments.Order order = player.server.payments.lastOrder();
        player.server.payments.setPaid(order.orderId);
        tapPay(player);
        assertEquals(1, until(player, "log 支付成功", 1));
        assertEquals(1, count(player, "toast Payment failed"));
        assertFalse(player.server.payments.purchaseLogs.isEmpty());

        // the GHGP and sandbox pays turned on the order report, due 15 minutes (paymentReportTime) later
        String query = "server /api/v2/pay/order_list.do";
        int queries = count(player, query);
        letTimePass(14);
        player.waitFor(1000);
        assertEquals(queries, count(player, query));
        letTimePass(1);
        assertEquals(1, until(player, "server /api/v2/pay/clt_status_done.do {appId=10001, clientId=", 1));
        player.waitFor(300);
        assertTrue(order.confirmed);
    }

    @Test
    public void purchaseReportLeftByAnEarlierRunIsSentAtStartAndRetriedAfterOneThenFiveMinutes() {
        Player player = new Player(null).serve();
        Payments.Order order = player.server.payments.order("100001", "gems_100", "BOACOMPRA", "");
        WAPayReportBean bean = new WAPayReportBean("BOACOMPRA", "100001", "1", order.orderId, 990000, 990000, 100, "GEM", 2);
        RuntimeEnvironment.getApplication().getSharedPreferences("wa_iab_report_cache", 0).edit()
                .putString(order.orderId, bean.toJSON()).commit();
        player.launch();
        String report = "server /api/v10/pay/pay_result.do";
        assertEquals(1, until(player, report, 1));
        player.waitFor(1000);
        letTimePass(1);
        assertEquals(2, until(player, report, 2));
        player.waitFor(1000);
        letTimePass(4);
        player.waitFor(1000);
        assertEquals(2, count(player, report));
        player.server.payments.setPaid(order.orderId);
        letTimePass(1);
        assertEquals(3, until(player, report, 3));
        player.waitFor(300);
        Map<String, ?> cache = RuntimeEnvironment.getApplication().getSharedPreferences("wa_iab_report_cache", 0).getAll();
        assertTrue(cache.isEmpty());
        letTimePass(30);
        player.waitFor(1000);
        assertEquals(3, count(player, report));
    }
}
