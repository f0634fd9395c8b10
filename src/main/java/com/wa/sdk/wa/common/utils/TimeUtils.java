package com.wa.sdk.wa.common.utils;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class TimeUtils {

    /**
     * @return whether the time in milliseconds falls on the current calendar day
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        // Both fields are needed, since a day of year repeats every year; Calendar.getInstance
        // uses the default time zone.
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}
