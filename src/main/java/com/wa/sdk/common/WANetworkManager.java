package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;

import java.util.ArrayList;

/**
 * Answers what the active network is and tells observers when it changes. It takes the
 * application context from WASdkProperties, and starts watching connectivity the first time it
 * is used after that context is set; before then there is no network to report.
 */
public final class WANetworkManager extends WAObservable<WANetworkObserver> {

    private static WANetworkManager instance;

    /**
     * This stays null until WASdkProperties has an application context. Once set it is never
     * replaced.
     */
    private Context mContext;
    /**
     * This is the network at the last check, and it is passed to observers as oldInfo.
     */
    private NetworkInfo mLastNetwork;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // It is read before the sticky check, so mLastNetwork stays current even when the
            // initial broadcast is skipped.
            NetworkInfo newInfo = getCurrentNetwork();
            NetworkInfo oldInfo = mLastNetwork;
            mLastNetwork = newInfo;
            // The broadcast delivered on registration reports the state as it was, not a change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // A null newInfo is reported as not connected, with network "none".
            boolean connected = newInfo != null && newInfo.isConnected();
            LogUtil.d(WAConstants.TAG, "Network changed, connected:" + connected
                    + ", network:" + (newInfo == null ? "none" : newInfo.getTypeName()));
            // The receiver is registered without a Handler, so observers are called on the main
            // thread.
            notifyNetworkStateChanged(connected, newInfo, oldInfo);
        }
    };

    private WANetworkManager() {
    }

    public static WANetworkManager getInstance() {
        synchronized (WANetworkManager.class) {
            if (instance == null) {
                instance = new WANetworkManager();
            }
            return instance;
        }
    }

    /**
     * @return the active network, or null when there is none or no context yet
     */
    public NetworkInfo getCurrentNetwork() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getCurrentNetwork();
        return info != null && info.isConnected();
    }

    public void registerNetworkObserver(WANetworkObserver observer) {
        // This is called only for its side effect of starting to watch connectivity, so the
        // observer can receive changes.
        getContext();
        registerObserver(observer);
    }

    /**
     * It is synchronized so concurrent first calls register the receiver only once. While there is
     * no context, each call tries again.
     */
    private synchronized Context getContext() {
        if (mContext == null) {
            Context context = WASdkProperties.getInstance().getApplicationContext();
            if (context != null) {
                mContext = context;
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The baseline is taken before registering, so the first real change already has
                // an oldInfo.
                mLastNetwork = manager == null ? null : manager.getActiveNetworkInfo();
                // The receiver stays registered for as long as the application context lives.
                context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        return mContext;
    }

    private void notifyNetworkStateChanged(boolean connected, NetworkInfo newInfo, NetworkInfo oldInfo) {
        ArrayList<WANetworkObserver> observers;
        // The list is copied under the lock and observers are called outside it. Observers may
        // therefore register or unregister while being notified.
        synchronized (mObservers) {
            observers = new ArrayList<>(mObservers);
        }
        for (WANetworkObserver observer : observers) {
            observer.onNetworkStateChanged(connected, newInfo, oldInfo);
        }
    }
}
