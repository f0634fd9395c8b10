package com.wa.sdk.admob.core;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.wa.sdk.admob.RewardedAdRegistry;

/**
 * Static entry points of AdMob ads. The rewarded ads live in one registry, which the AdMob module
 * fills with the ad names and unit ids once AdMob is initialized.
 */
public final class WAAdMobProxy {

    /**
     * There is one registry per process, created when this class loads. WAAdMobCore fills it after
     * consent.
     */
    private static final RewardedAdRegistry rewardedAdRegistry = new RewardedAdRegistry();

    private WAAdMobProxy() {
    }

    /**
     * This is package-private, so only the core package can load ads into the registry.
     */
    static RewardedAdRegistry getRewardedAdRegistry() {
        return rewardedAdRegistry;
    }

    /**
     * Shows the rewarded ad registered as adName (the first one when adName is empty), loading it
     * first if needed. extInfo goes to the game server with AdMob's reward verification; failures
     * come back through fullScreenContentCallback.
     */
    public static void showRewardedAd(Activity activity, String adName, String extInfo,
                                      FullScreenContentCallback fullScreenContentCallback) {
        // This entry point always passes null as the last argument.
        rewardedAdRegistry.showAd(activity, adName, extInfo, fullScreenContentCallback, null);
    }
}
