/*
 * Robolectric tests that drive the app through a Player harness, which serves a stub server,
 * launches, runs scripted commands and checks printed output. They cover the online config
 * switches, the permission callback flow, the rewarded-ad name lookup and the review dialog's
 * result codes. Each test builds its own Player, either directly or through ServicesTest.started,
 * and reads its output with the ServicesTest helpers.
 */
package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.wa.sdk.admob.AdMobConstants;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The rules behind the bridge's services: the online config's switches, permission results, the ad name
 * lookup and the review dialog's result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void onlineConfigSwitchesAndTheUnreadCountError() {
        Player player = new Player(null).serve();
        // The config edits and the unread handler are set before launch, so the launched app
        // starts with privacyUrl absent and isOpenKefuV2 at 0, and the unread endpoint answers
        // code 500.
        player.server.config.values.remove("privacyUrl");
        player.server.config.values.put("isOpenKefuV2", 0);
        player.server.handle("/api/csc/unread.do", request -> StubServer.Answer.json(StubServer.result(500, "Busy")));
        player.launch().waitFor(500);
        player.run("call hasOpenAiHelp");
        player.run("call hasPrivacy");
        // Both calls answer false, one "-> false" each, because of the two switches set above.
        assertEquals(2, ServicesTest.count(player, "-> false"));
        player.run("call toShowOpenAiHelp");
        player.run("call toShowPrivacy");
        assertFalse(player.printed("activity csc.HelpActivity"));
        assertFalse(player.printed("dialog"));
        player.run("call toUpdateOpenAiRed");
        player.waitFor(300);
        // Even though the unread endpoint answers with an error, the page still receives a red
        // count of 0.
        assertTrue(player.printed("js aiRedNum(0)"));
    }

    @Test
    public void permissionResults() {
        Player player = ServicesTest.started();
        MainActivity main = player.main;
        String permission = "android.permission.POST_NOTIFICATIONS";
        List<String> results = new ArrayList<>();
        WAPermissionCallback callback = new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] granted) {
                results.add(permissions[0] + "=" + granted[0]);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };

        // Refused and not mandatory: answered at once.
        WACommonProxy.checkSelfPermission(main, permission, false, "Why", "Settings", callback);
        // The request is not mandatory, so the refusal reaches the callback at once as "=false".
        answer(main, permission, PackageManager.PERMISSION_DENIED);
        assertEquals(permission + "=false", results.get(0));

        // Refused, mandatory, may be asked again: the rationale dialog asks again; then granted.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        WACommonProxy.checkSelfPermission(main, permission, true, "Notifications keep you informed.", "Settings", callback);
        answer(main, permission, PackageManager.PERMISSION_DENIED);
        player.settle();
        // A mandatory refusal that may be asked again opens the rationale dialog instead of
        // calling back, so the list still holds one entry.
        assertEquals(1, results.size());
        player.run("tap Ask again");
        // Three requests so far: the first call, the second call, and the new request made by "Ask
        // again".
        assertEquals(3, ServicesTest.count(player, "activity android.content.pm.action.REQUEST_PERMISSIONS"));
        answer(main, permission, PackageManager.PERMISSION_GRANTED);
        assertEquals(permission + "=true", results.get(1));

        // Refused for good, mandatory: the settings dialog cancels the request and opens the app's settings.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        WACommonProxy.checkSelfPermission(main, permission, true, "Why", "Turn them on in Settings.", callback);
        answer(main, permission, PackageManager.PERMISSION_DENIED);
        player.run("tap Open settings");
        // The settings dialog ends the request through onCancel, which is the third entry, rather
        // than through a permission result.
        assertEquals("cancel", results.get(2));
        assertTrue(player.printed("activity android.settings.APPLICATION_DETAILS_SETTINGS package:com.quaririo.loapbrg"));

        // Granted already: answered without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        WACommonProxy.checkSelfPermission(main, permission, false, "Why", "Settings", callback);
        assertEquals(permission + "=true", results.get(3));
        // Still four requests, because the call before this one made the fourth and an already
        // granted permission is answered without a new request.
        assertEquals(4, ServicesTest.count(player, "activity android.content.pm.action.REQUEST_PERMISSIONS"));
    }

    /** The system's answer to the pending request, as Android delivers it to the activity. */
    private static void answer(Activity activity, String permission, int result) {
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the result under the requestPermissions "who" prefix with request code 105 and
        // RESULT_OK, with the names and results carried in the intent extras.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 105, Activity.RESULT_OK, data);
    }

    @Test
    public void adNameLookup() {
        Player player = ServicesTest.started();
        // Debug logging is switched on so the AdMob tag's messages can be searched, and the
        // finally block switches it off again for the tests that follow.
        LogUtil.setDebugMode(true);
        try {
            player.run("call toShowAdReward");
            boolean first = false;
            // The reward is confirmed when any message under the AdMob tag reports
            // onUserEarnedReward for the coin ad.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdMobConstants.TAG)) {
                first |= item.msg.contains("RewardedAd(coin) - onUserEarnedReward");
            }
            assertTrue(first);
            assertFalse(player.printed("toast The ad could not be loaded"));
            // With the name chest and an empty object, the call ends in the load-failure toast
            // instead of a reward.
            player.run("call toShowAdReward chest {}");
            assertTrue(player.printed("toast The ad could not be loaded. Please try again later."));
        } finally {
            LogUtil.setDebugMode(false);
        }
    }

    @Test
    public void reviewResultCodesAreTheOnesWASdkUserReads() {
        Player player = ServicesTest.started();
        // The codes are 2 for review, 0 for reject, 0 for back and 1 for the help button.
        assertEquals(2, review(player, "tap wa_sdk_btn_review"));
        assertEquals(0, review(player, "tap wa_sdk_btn_reject"));
        assertEquals(0, review(player, "back"));
        assertEquals(1, review(player, "tap wa_sdk_btn_aihelp"));
        assertTrue(player.printed("activity csc.HelpActivity"));
        // The help screen opened from the review dialog shows the E-REVIEW entrance text.
        assertEquals("Customer service · E-REVIEW", ServicesTest.text(player, "csc_entrance"));
    }

    /**
     * Starts the review dialog for a result under the GameReview request code, runs one command on
     * it, and returns the result code it finished with.
     */
    private static int review(Player player, String line) {
        player.main.startActivityForResult(new Intent(player.main, GameReviewDialogActivity.class),
                WACallbackManagerImpl.RequestCodeOffset.GameReview.toRequestCode());
        player.settle();
        // Settling first lets the dialog become the top activity before the command runs against
        // it.
        Activity review = player.top();
        assertTrue(review instanceof GameReviewDialogActivity);
        player.run(line);
        // The dialog must be finishing, or the result code read below would not be the final one.
        assertTrue(review.isFinishing());
        return shadowOf(review).getResultCode();
    }
}
