package com.wa.sdk.wa.common.utils;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

import java.util.Locale;

/**
 * Failed real-name attempts of one user: after MAX_FAILURE_TIMES failures the check is frozen for
 * FREEZE_MILLIS. The state is kept in preferences per user id.
 */
public class CNAuthFailControl {

    /**
     * Failures allowed before the check freezes; formatFailureTips shows what is left, e.g. 2
     * failures leave 3.
     */
    private static final int MAX_FAILURE_TIMES = 5;
    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, held as a long.
     */
    private static final long FREEZE_MILLIS = 24 * 60 * 60 * 1000L;

    private final String userId;
    private int failureTimes;
    private long freezeTime;

    /**
     * Each getInstance builds a fresh object from the preferences; changes stay in memory until
     * save is called.
     */
    private CNAuthFailControl(Context context, String userId) {
        this.userId = userId;
        WASharedPrefHelper prefHelper = prefs(context);
        failureTimes = prefHelper.getInt("failure_times_" + userId, 0);
        freezeTime = prefHelper.getLong("freeze_time_" + userId, 0);
    }

    public static CNAuthFailControl getInstance(Context context, String userId) {
        return new CNAuthFailControl(context, userId);
    }

    private static WASharedPrefHelper prefs(Context context) {
        return WASharedPrefHelper.newInstance(context, "wa_sdk_cn_auth_fail");
    }

    public boolean isFrozen() {
        // With freezeTime 0 (never frozen) the end lies one day after the epoch, so this is false.
        return System.currentTimeMillis() < freezeTime + FREEZE_MILLIS;
    }

    public void optPlusFailureTimes() {
        // Counted only in memory; save writes it.
        failureTimes++;
    }

    public boolean isOverMaxFailureTimes() {
        return failureTimes >= MAX_FAILURE_TIMES;
    }

    /**
     * Freezes the check from now on; the failures start again from zero once it thaws.
     */
    public void optFreezeAuth() {
        freezeTime = System.currentTimeMillis();
        // Clearing the count here means the first failure after the thaw is counted from zero.
        failureTimes = 0;
    }

    public void save(Context context) {
        WASharedPrefHelper prefHelper = prefs(context);
        prefHelper.saveInt("failure_times_" + userId, failureTimes);
        prefHelper.saveLong("freeze_time_" + userId, freezeTime);
    }

    /**
     * @param tips text with one %d for the attempts left
     */
    public String formatFailureTips(String tips) {
        return String.format(Locale.getDefault(), tips, MAX_FAILURE_TIMES - failureTimes);
    }

    /**
     * @param tips text with one %d for the hours until the check thaws
     */
    public String formatFrozenTips(String tips) {
        long left = freezeTime + FREEZE_MILLIS - System.currentTimeMillis();
        // Rounds up to whole hours: 90 minutes left gives 2, one millisecond gives 1; a past end
        // gives 0 through Math.max.
        long hours = (left + 60 * 60 * 1000L - 1) / (60 * 60 * 1000L);
        return String.format(Locale.getDefault(), tips, Math.max(hours, 0));
    }
}
