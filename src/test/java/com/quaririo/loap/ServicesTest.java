package com.quaririo.loap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Handler;
import android.widget.TextView;

import com.wa.sdk.admob.AdMobConstants;
import com.wa.sdk.common.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.StubServer;

/**
 * The services the page reaches through the bridge, one short test each, driven through MainActivity:
 * customer service, the privacy page, the download link, the game review, the notification permission,
 * rewarded ads and the page helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    static Player started() {
        Player player = new Player(null).start();
        player.waitFor(500);
        return player;
    }

    static String text(Player player, String id) {
        return ((TextView) player.find(id)).getText().toString();
    }

    @Test
    public void customerServiceOpensOnTheEntranceOfTheConfigAndCountsUnreadReplies() {
        Player player = started();
        player.run("call hasOpenAiHelp");
        assertTrue(player.printed("-> true"));
        player.run("call toShowOpenAiHelp");
        assertTrue(player.printed("activity csc.HelpActivity"));
        assertEquals("Customer service · E-GAME", text(player, "csc_entrance"));
        player.run("type csc_question Where is my sword?");
        player.run("tap Send");
        player.run("tap Close");
        player.run("call toUpdateOpenAiRed");
        player.waitFor(300);
        assertTrue(player.printed("js aiRedNum(1)"));

        player.run("call toShowOpenAiHelp");
        player.waitFor(300);
        assertTrue(text(player, "csc_conversation").contains("Ticket 1 (E-GAME)"));
        player.run("tap Close");
        player.run("call toUpdateOpenAiRed");
        player.waitFor(300);
        assertTrue(player.printed("js aiRedNum(0)"));
    }

    @Test
    public void privacyPageOpensInTheWebDialogAndClosingItCancels() {
        Player player = started();
        player.run("call hasPrivacy");
        assertTrue(player.printed("-> true"));
        player.run("call toShowPrivacy");
        assertTrue(player.printed("url " + StubServer.HOST + "/game/privacy.html"));
        assertEquals("Privacy and Cookie Policy", text(player, "wa_ghgp_title_recharge"));
        player.run("tap img_close");
        assertTrue(player.printed("log 隐私协议显示 关闭"));
    }

    @Test
    public void downloadOpensTheOpenUrlOfTheOnlineConfig() {
        Player player = new Player(null).serve();
        player.server.config.values.put("openUrl", StubServer.HOST + "/ghg/download.html?channel=7");
        player.launch().waitFor(500);
        player.run("call toDownloadGHGApk");
        assertTrue(player.printed("activity android.intent.action.VIEW " + StubServer.HOST + "/ghg/download.html?channel=7"));
        assertFalse(player.printed("crash"));
    }

    @Test
    public void gameReviewDoneTellsThePage() {
        Player player = started();
        player.run("call showShopComment");
        assertTrue(player.printed("activity com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity"));
        player.run("tap wa_sdk_btn_review");
        assertTrue(player.printed("js showShopComment()"));
    }

    @Test
    public void notificationPermissionIsAskedOfTheSystem() throws Exception {
        Player player = started();
        player.run("call toRequireNotifyPermission");
        assertTrue(player.printed("activity android.content.pm.action.REQUEST_PERMISSIONS"));
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(player.main).getLastRequestedPermission().requestedPermissions);
        String[] declared = player.main.getPackageManager().getPackageInfo(player.main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).contains("android.permission.POST_NOTIFICATIONS"));
    }

    @Test
    public void rewardedAdOfThatNameLoadsAfterConsentShowsAndRewards() {
        LogUtil.setDebugMode(true);
        try {
            Player player = started();
            LogUtil.setDebugMode(true); // the online config turned it off: this is no test device
            player.run("call toShowAdReward life {\"level\":3}");
            assertFalse(player.printed("toast The ad could not be loaded"));
            String consent = "[UMP] canRequestAds already true and return success.";
            String load = "RewardedAd(life) load success";
            String reward = "RewardedAd(life) - onUserEarnedReward type: reward, amount: 1";
            int consentAt = -1, loadAt = -1, rewardAt = -1;
            for (int i = 0; i < ShadowLog.getLogsForTag(AdMobConstants.TAG).size(); i++) {
                String msg = ShadowLog.getLogsForTag(AdMobConstants.TAG).get(i).msg;
                consentAt = consentAt < 0 && msg.contains(consent) ? i : consentAt;
                loadAt = loadAt < 0 && msg.contains(load) ? i : loadAt;
                rewardAt = msg.contains(reward) ? i : rewardAt;
            }
            assertTrue(consentAt >= 0 && consentAt < loadAt && loadAt < rewardAt);
        } finally {
            LogUtil.setDebugMode(false);
        }
    }

    @Test
    public void rewardedAdAskedTwiceAtOnceIsShownTwice() {
        LogUtil.setDebugMode(true);
        try {
            Player player = started();
            LogUtil.setDebugMode(true);
            player.call("toShowAdReward life {}");
            player.call("toShowAdReward life {}");
            player.settle();
            assertEquals(2, ShadowLog.getLogsForTag(AdMobConstants.TAG).stream()
                    .filter(log -> log.msg.contains("RewardedAd(life) start show")).count());
        } finally {
            LogUtil.setDebugMode(false);
        }
    }

    @Test
    public void pageHelpers() throws Exception {
        Player player = started();
        player.run("call toOpenUrl https://example.com/news?id=3");
        assertTrue(player.printed("activity android.intent.action.VIEW https://example.com/news?id=3"));

        File cached = new File(new File(player.main.getCacheDir(), "CacheWebViewCache"), "1a2b.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        player.run("call toClearnCache");
        assertFalse(cached.exists());

        player.run("call toAlert Server restarts at 5");
        assertTrue(player.printed("dialog Notice | Server restarts at 5 | OK"));
        Handler handler = ReflectionHelpers.getField(player.topDialog(), "mHandler");
        assertEquals(Looper.getMainLooper(), handler.getLooper());
        player.run("tap OK");

        player.run("call toExit");
        assertEquals(1, count(player, "dialog Notice | Do you want to exit the game? | Cancel OK"));
        player.run("tap Cancel");
        player.run("back");
        assertEquals(2, count(player, "dialog Notice | Do you want to exit the game?"));
        player.run("tap Cancel");
        UserData.getInstance().sdkToken = "token-1";
        player.run("back");
        assertTrue(player.printed("js onBackPressed()"));

        player.run("call getPackageName");
        assertTrue(player.printed("-> com.quaririo.loapbrg"));
    }

    static int count(Player player, String start) {
        int n = 0;
        for (String line : player.lines) {
            n += line.startsWith(start) ? 1 : 0;
        }
        return n;
    }
}
