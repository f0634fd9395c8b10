/*
 * Builds the log viewer as three tabs hosted in one fragment container: the SDK log and the events
 * tab both use LogFragment, and the crash tab uses CrashLogFragment. Each tab passes its own type
 * number to its fragment as an argument, which is how the two LogFragment tabs differ.
 */
package com.wa.sdk.wa.common.logcat;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.wa.sdk.wa.CrashLogFragment;
import com.wa.sdk.wa.LogFragment;
import com.wa.sdk.wa.LogcatTabView;
import com.wa.sdk.wa.R;

/**
 * The debug log viewer that WALogcat's floating entry opens: tabs for the SDK log, the events sent
 * and the crash files.
 */
public class LogcatActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_logcat);
        FragmentTabHost tabHost = findViewById(R.id.wa_sdk_fth_log_main_tabs);
        // Must run before addTab, since the host needs the fragment manager and container id to
        // create each tab's fragment.
        tabHost.setup(this, getSupportFragmentManager(), R.id.wa_sdk_fl_logcat_container);
        addTab(tabHost, "log", R.string.wa_sdk_log, LogFragment.class, 1);
        addTab(tabHost, "event", R.string.wa_sdk_event, LogFragment.class, 2);
        // The tabs appear in the order added, so log comes first even though crash has type 0.
        addTab(tabHost, "crash", R.string.wa_sdk_crash, CrashLogFragment.class, 0);
    }

    private void addTab(FragmentTabHost tabHost, String tag, int title, Class<?> fragment, int type) {
        LogcatTabView tab = new LogcatTabView(this);
        tab.setTitle(title);
        Bundle args = new Bundle();
        // Type 1 is the log tab, 2 the events tab and 0 the crash tab; the fragment receives this
        // Bundle as its arguments.
        args.putInt("type", type);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tab), fragment, args);
    }
}
