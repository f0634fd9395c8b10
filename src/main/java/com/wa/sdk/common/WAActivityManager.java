package com.wa.sdk.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity that was resumed last, without keeping it alive.
 */
public final class WAActivityManager {

    private static WAActivityManager instance;

    /**
     * The reference is weak so that a finished activity can be collected. Callers must expect
     * null.
     */
    private WeakReference<Activity> mCurrentActivity;

    private WAActivityManager() {
    }

    public static WAActivityManager getInstance() {
        synchronized (WAActivityManager.class) {
            if (instance == null) {
                instance = new WAActivityManager();
            }
            return instance;
        }
    }

    public void setCurrentActivity(Activity activity) {
        // Each call replaces the activity remembered before. Passing null clears it.
        mCurrentActivity = new WeakReference<>(activity);
    }

    /**
     * @return the activity resumed last, or null when there is none or it is gone
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }
}
