package com.wa.sdk.common.observer;

import android.net.NetworkInfo;

/**
 * Told by WANetworkManager when the active network changes.
 */
public interface WANetworkObserver {

    /**
     * newInfo and oldInfo may be null when there was no active network.
     */
    void onNetworkStateChanged(boolean connected, NetworkInfo newInfo, NetworkInfo oldInfo);
}
