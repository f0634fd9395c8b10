package com.quaririo.loap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.wa.sdk.wa.CrashDetailDialog;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.LogcatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogViewerTest {

    private static String rows(Player player, int listId) {
        ListView list = player.top().findViewById(listId);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    private static Player testDevice() {
        Player player = new Player(null).serve().testDevice().launch();
        player.waitFor(500);
        return player;
    }

    @Test
    public void testDeviceOpensTheViewerWithLogEventsAndCrashes() throws Exception {
        Player player = testDevice();
        player.run("call toReport tutorial_done");
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        player.waitFor(300);

        player.run("tap Log");
        assertTrue(player.top() instanceof LogcatActivity);
        assertTrue(rows(player, R.id.wa_sdk_lv_log).contains("SDK initialize success"));
        player.run("tap Events");
        assertTrue(rows(player, R.id.wa_sdk_lv_log).contains("ghw_self_tutorial_done\n发送平台：WINGA\n发送结果：200 OK"));
        player.run("tap Crashes");
        ListView crashes = player.top().findViewById(R.id.wa_sdk_lv_crash);
        assertEquals(1, crashes.getAdapter().getCount());
        crashes.performItemClick(crashes.getChildAt(0), 0, 0);
        player.settle();
        assertTrue(player.topDialog() instanceof CrashDetailDialog);
        String detail = ((TextView) player.topDialog().findViewById(R.id.wa_sdk_tv_detail_text)).getText().toString();
        assertTrue(detail.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void gameEventsAreCheckedForTheFieldsTheyNeed() {
        Player player = testDevice();
        player.run("call toSetSDKData {\"serverId\":\"s7\",\"roleId\":\"r42\",\"roleName\":\"Hero\",\"roleLevel\":7}");
        player.run("call toReportCreateRole ghw_user_create r42 1700000000");
        player.run("call toReportLevel ghw_self_lv 8");
        player.waitFor(300);
        player.run("tap Log");
        player.run("tap Events");
        player.run("tap Game events only");
        String rows = rows(player, R.id.wa_sdk_lv_log);
        assertTrue(rows.contains("ghw_user_create"));
        assertTrue(rows.contains("校验结果：\n◆registerTime：长度不等于13；当前值：1700000000"));
        assertTrue(rows.contains("ghw_self_lv_8"));
        assertTrue(rows.contains("校验结果：校验正常"));
        assertFalse(rows.contains("ghw_session"));
        assertFalse(rows.contains("sessionId："));
        assertTrue(rows.contains("gameUserId：r42\nserverId：s7\neventOrder：n"));
    }

    @Test
    public void otherDevicesShowNoEntry() {
        Player player = new Player(null).start();
        player.waitFor(500);
        player.run("tap Log");
        assertTrue(player.printed("no view Log"));
    }
}
