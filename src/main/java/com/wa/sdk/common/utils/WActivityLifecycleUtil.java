/*
 * Keeps one shared list of activities in the order they were added: init adds the caller's
 * activity and registers the callbacks, creation adds later ones, and destruction removes them, so
 * the newest remaining activity can be looked up.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public class WActivityLifecycleUtil implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "WA_INTERFACE_3.20.0";

    private static WActivityLifecycleUtil instance;
    private final ArrayList<Activity> mActivityList;

    private WActivityLifecycleUtil(){
        mActivityList = new ArrayList<>();
    }

    /**
     * Builds the single instance on first use; the check is repeated inside the class lock so two
     * racing threads create only one.
     */
    public static WActivityLifecycleUtil getInstance(){
        if (instance == null) {
            synchronized (WActivityLifecycleUtil.class) {
                if (instance == null) {
                    instance = new WActivityLifecycleUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the given activity directly, then registers for lifecycle callbacks so later activities
     * are tracked without further calls.
     */
    public void init(Activity activity) {
        mActivityList.add(activity);
        LogUtil.v(TAG, "Activity Init：" + activity + " , current size:" + mActivityList.size());
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mActivityList.add(activity);
        LogUtil.v(TAG, "Activity 创建：" + activity + " , current size:" + mActivityList.size());
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes only the first matching entry, so an activity added twice stays listed once.
        mActivityList.remove(activity);
        LogUtil.v(TAG, "Activity 销毁：" + activity + " , current size:" + mActivityList.size());
    }

    /**
     * Returns the last entry, or null if the list is empty; for example, after A and B are created
     * and B is destroyed, A is returned.
     */
    public Activity getTopActivity(){
        return mActivityList.size() > 0 ? mActivityList.get(mActivityList.size() - 1) : null;
    }

}
