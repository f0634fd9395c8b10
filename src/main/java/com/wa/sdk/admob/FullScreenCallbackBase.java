/*
 * Wraps an AdMob full-screen callback. Each override logs the event under the subclass's
 * getAdName(), at debug level or at error level for failures, and then forwards the event to the
 * wrapped callback if one was given. Subclasses only supply the name.
 */
package com.wa.sdk.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Logs each full-screen event under the ad's name and passes it on to the caller's callback, if any.
 */
public abstract class FullScreenCallbackBase extends FullScreenContentCallback {

    /**
     * This may be null, which is why every forward checks it first.
     */
    private final FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenCallbackBase(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * This is package-private, so subclasses must live in com.wa.sdk.admob.
     */
    abstract String getAdName();

    @Override
    public void onAdShowedFullScreenContent() {
        LogUtil.d(AdMobConstants.TAG, getAdName() + " - onAdShowedFullScreenContent");
        if (null != fullScreenContentCallback) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        LogUtil.e(AdMobConstants.TAG, getAdName() + " - onAdFailedToShowFullScreenContent: " + adError);
        if (null != fullScreenContentCallback) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(adError);
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        LogUtil.d(AdMobConstants.TAG, getAdName() + " - onAdDismissedFullScreenContent");
        if (null != fullScreenContentCallback) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
