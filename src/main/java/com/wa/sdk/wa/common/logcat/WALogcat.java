/*
 * Collects the SDK's debug output for the in-app viewer while debug mode is on. LogUtil lines and
 * event posts are formatted on the calling thread, then posted to the main thread and appended to
 * their lists, and the registered observers are told of each new line. setEnabled, called with the
 * current activity in place, adds or removes the floating entry that opens LogcatActivity and
 * installs a crash handler once. The viewer reads the lists by index and count, and the
 * only-game-events switch chooses which event list it reads.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.WAActivityManager;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.CrashBean;
import com.wa.sdk.wa.EventValidator;
import com.wa.sdk.wa.FloatViewHolder;
import com.wa.sdk.wa.LogObservable;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.TipView;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's debug log viewer. In debug mode it keeps the SDK's log lines (the primary log) and the
 * events sent (the secondary log), shows a floating entry over the current activity that opens
 * LogcatActivity, and writes each crash to a file in the crash log folder. The lists change on the
 * main thread only, where the viewer's lists read them.
 */
public final class WALogcat {
    private static WALogcat instance;

    /**
     * Every append to the lists is posted here, so they grow only on the main thread even when log
     * or logEventPost runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LogObservable observable = new LogObservable();
    private final List<CharSequence> logs = new ArrayList<>();
    private final List<CharSequence> events = new ArrayList<>();
    /** The events that EventValidator has rules for, the game's own, with the technical lines left out. */
    private final List<CharSequence> cpEvents = new ArrayList<>();
    /**
     * Volatile because log, logEventPost and the crash handler read it from any thread while
     * setEnabled writes it.
     */
    private volatile boolean enabled;
    private boolean logAutoScroll = true;
    private boolean eventAutoScroll = true;
    private boolean onlyCpEvent;
    /**
     * The floating entry and the activity it belongs to; null when debug mode is off or no
     * activity was current at the last setEnabled call.
     */
    private FloatViewHolder entry;

    private WALogcat() {
    }

    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (instance == null) {
                instance = new WALogcat();
            }
            return instance;
        }
    }

    /**
     * Debug mode on: collects logs and events, shows the floating entry on the current activity
     * and writes crashes; off: removes the entry and collects nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Activity activity = WAActivityManager.getInstance().getCurrentActivity();
        // An entry on another activity is removed even in debug mode, so calling this again after
        // an activity change moves the entry to the new one.
        if (entry != null && (!enabled || entry.activity != activity)) {
            entry.removeView();
            entry = null;
        }
        // Stops here when disabled, when there is no current activity, or when the entry already
        // sits on the current activity, so repeated calls add only one entry.
        if (!enabled || activity == null || entry != null) {
            return;
        }
        // The type check keeps a second call from wrapping the handler in another CrashHandler,
        // which would write each crash twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
        TextView view = new TextView(activity);
        view.setText(R.string.wa_sdk_log);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        // The entry launches the viewer from the activity it floats over.
        view.setOnClickListener(v -> activity.startActivity(new Intent(activity, LogcatActivity.class)));
        int size = activity.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // The entry is a square of the dimension's size at the top start corner, pushed down by
        // two of its own sizes; with a 48 px size it sits 96 px from the top.
        params.y = size * 2;
        entry = new FloatViewHolder();
        entry.activity = activity;
        entry.windowManager = activity.getWindowManager();
        entry.layoutParams = params;
        entry.view = view;
        entry.addView();
    }

    /**
     * A line of the SDK log, from LogUtil.
     */
    public static void log(char level, String tag, String msg) {
        final WALogcat logcat = getInstance();
        if (!logcat.enabled) {
            return;
        }
        // A line reads like 14:02:03.456 D/Tag: message; the time is taken when the call is made,
        // not when the main thread appends it.
        final String line = time(System.currentTimeMillis()) + " " + level + "/" + tag + ": " + msg;
        logcat.mainHandler.post(() -> {
            logcat.logs.add(line);
            logcat.observable.notifyGameLogs(line);
        });
    }

    /**
     * One post of an event to the tracking server: when it started and ended, and its result. The
     * events EventValidator has rules for are checked, their fields marked and the result added.
     */
    public static void logEventPost(Event event, long start, long end, WAResult result) {
        final WALogcat logcat = getInstance();
        if (!logcat.enabled) {
            return;
        }
        // The event text is built as a spannable so that required fields and the check result can
        // be coloured in the viewer.
        final SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(time(start)).append(" ").append(event.getEvent()).append("\n")
                .append("发送平台：WINGA\n")
                .append("发送结果：").append(String.valueOf(result.getCode())).append(" ")
                .append(String.valueOf(result.getMessage())).append(" (").append(String.valueOf(end - start)).append("ms)\n")
                .append(event.formatOutput());
        String[] required = EventValidator.getRequiredFields(event.getEvent());
        if (required != null) {
            // Each range is clamped to the text's bounds before it is set, since setSpan throws on
            // an index outside the text.
            for (int[] range : EventValidator.findParamRanges(event, text.toString(), required)) {
                text.setSpan(new ForegroundColorSpan(Color.BLUE), Math.max(range[0], 0),
                        Math.min(range[1], text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String check = EventValidator.validateParams(event, required);
            int from = text.length();
            text.append("校验结果：").append(check);
            // A check result that begins with a newline is shown red, any other green, and only
            // the appended check part is coloured.
            text.setSpan(new ForegroundColorSpan(check.startsWith("\n") ? Color.RED : 0xFF2E7D32), from,
                    text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only events with rules get a game-event copy, so the only-game-events list holds fewer
        // items than the full list.
        final CharSequence cpText = required == null ? null : EventValidator.stripSensitiveLines(text);
        logcat.mainHandler.post(() -> {
            logcat.events.add(text);
            if (cpText != null) {
                logcat.cpEvents.add(cpText);
            }
            // Observers get the full text in both modes, even when the viewer is showing only game
            // events.
            logcat.observable.notifyCpLogs(text);
        });
    }

    private static String time(long ms) {
        // A new formatter per call, because SimpleDateFormat keeps state and log runs on many
        // threads.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(ms));
    }

    public void addLogObserver(TipView observer) {
        observable.registerObserver(observer);
    }

    public void removeLogObserver(TipView observer) {
        observable.unregisterObserver(observer);
    }

    public boolean isLogAutoScroll() {
        return logAutoScroll;
    }

    public void setLogAutoScroll(boolean autoScroll) {
        logAutoScroll = autoScroll;
    }

    public boolean isEventAutoScroll() {
        return eventAutoScroll;
    }

    public void setEventAutoScroll(boolean autoScroll) {
        eventAutoScroll = autoScroll;
    }

    public boolean isOnlyCpEvent() {
        return onlyCpEvent;
    }

    public void setOnlyCpEvent(boolean onlyCpEvent) {
        this.onlyCpEvent = onlyCpEvent;
    }

    public void clearLogs() {
        logs.clear();
    }

    public void clearEventLogs() {
        events.clear();
        cpEvents.clear();
    }

    public CharSequence getPrimaryLog(int position) {
        return logs.get(position);
    }

    public int getPrimaryLogCount() {
        return logs.size();
    }

    /**
     * The list chosen depends on the switch at the time of the call, so index and count must be
     * read with the same setting.
     */
    public CharSequence getSecondaryLog(int position) {
        return (onlyCpEvent ? cpEvents : events).get(position);
    }

    public int getSecondaryLogCount() {
        return (onlyCpEvent ? cpEvents : events).size();
    }

    /**
     * In debug mode, writes the crash with the device, app and SDK facts to a file of
     * &lt;external cache&gt;/log/crash, which the viewer's crash tab lists; then hands the crash on.
     */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        CrashHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Context context = WASdkProperties.getInstance().getApplicationContext();
            // Writes the file only in debug mode and only once the SDK has an application context;
            // the crash is still handed on either way.
            if (getInstance().enabled && context != null) {
                CrashBean crash = new CrashBean();
                crash.setTimestamp(System.currentTimeMillis());
                crash.putDeviceInfo("brand", Build.BRAND);
                crash.putDeviceInfo("model", Build.MODEL);
                crash.putDeviceInfo("os", "Android " + Build.VERSION.RELEASE);
                crash.putAppInfo("package", context.getPackageName());
                crash.putAppInfo("thread", thread.getName());
                crash.putSdkInfo("sdkVersion", WASdkVersion.SDK_VER);
                crash.setException(LogUtil.getStackTrace(throwable));
                // Crash files go under the app's external cache, in log/crash; a failure to create
                // the folder shows up as the IOException from the writer below.
                File dir = new File(FileUtil.getExternalCacheDir(context), "/log/crash");
                dir.mkdirs();
                // Named by the crash time in milliseconds, for example crash_1700000000000.log, so
                // crashes in different milliseconds never share a file.
                try (FileWriter writer = new FileWriter(new File(dir, "crash_" + crash.getTimestamp() + ".log"))) {
                    writer.write(crash.toString());
                } catch (IOException e) {
                    LogUtil.e(SdkConstants.sdkTag, "Write crash failed: " + LogUtil.getStackTrace(e));
                }
            }
            // Hands the crash to the handler that was installed before, so the platform's default
            // crash handling still runs.
            if (next != null) {
                next.uncaughtException(thread, throwable);
            }
        }
    }
}
