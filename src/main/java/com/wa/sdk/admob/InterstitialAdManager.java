/*
 * Keeps at most one AdMob interstitial loaded for showing. loadAd starts a load unless one is
 * already running. isReady treats the held ad as usable only until getExpireTime() milliseconds
 * after it loaded, and starts a new load when it is not. showAd hands the ad to the activity and
 * drops the reference. The wrapping callback starts the next load as soon as the shown ad reports
 * it is on screen.
 */
package com.wa.sdk.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.wa.sdk.common.utils.LogUtil;

public class InterstitialAdManager extends AdManagerBase{

    /**
     * Set to null right after show, so the same ad object is not shown twice.
     */
    private InterstitialAd interstitialAd;

    private long mLastLoadedTime;
    private boolean loading;

    /**
     * mLastLoadedTime is 0 before any load, which makes diffTime huge, but the null check already
     * fails then. Example: with an expire time of 3,600,000 and a load 4,000,000 ms ago, the ad
     * counts as expired.
     */
    private boolean isAdValid() {
        long diffTime = System.currentTimeMillis() - mLastLoadedTime;
        boolean isExpired = diffTime > getExpireTime();
        return null != interstitialAd && ! isExpired;
    }

    /**
     * Checking also refreshes: an invalid result starts loadAd before returning false.
     */
    public boolean isReady() {
        boolean valid = isAdValid();
        if(!valid) {
            loadAd();
        }
        return valid;
    }

    public void loadAd() {
        if(!isEnabled()) {
            LogUtil.e(AdMobConstants.TAG, "InterstitialAd Not Enable - loadAd().");
            return;
        }

        // The flag stops overlapping loads; both load callbacks clear it, so a failed load does
        // not block later ones.
        if(loading) {
            LogUtil.d(AdMobConstants.TAG, "InterstitialAd already loading ...");
            return;
        }
        loading = true;
        LogUtil.d(AdMobConstants.TAG, "InterstitialAd start load ...");
        InterstitialAd.load(getContext(), getAdUnitId(), getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                InterstitialAdManager.this.interstitialAd = interstitialAd;
                loading = false;
                mLastLoadedTime = System.currentTimeMillis();
                LogUtil.d(AdMobConstants.TAG, "InterstitialAd load success, loadTime: " + mLastLoadedTime);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.e(AdMobConstants.TAG, "InterstitialAd load failed: " + loadAdError);
                InterstitialAdManager.this.interstitialAd = null;
                loading = false;
            }
        });
    }

    public void showAd(Activity activity, FullScreenContentCallback fscc) {
        if(!isEnabled()) {
            LogUtil.e(AdMobConstants.TAG, "InterstitialAd Not Enable - showAd()");
            if(null != fscc) {
                fscc.onAdFailedToShowFullScreenContent(new AdError(400, "InterstitialAd Not Enable.", ""));
            }
            return;
        }

        // A not-ready result has already triggered a reload inside isReady, so a later show may
        // succeed.
        if(!isReady()) {
            LogUtil.w(AdMobConstants.TAG, "InterstitialAd show failed, mInterstitialAd is "+ interstitialAd + ", mLastLoadedTime is " + mLastLoadedTime + ", diffTime is " + (System.currentTimeMillis() - mLastLoadedTime));
            if(null != fscc) {
                fscc.onAdFailedToShowFullScreenContent(new AdError(400, "InterstitialAd is not ready", ""));
            }
            return;
        }

        interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(fscc));
        interstitialAd.show(activity);
        interstitialAd = null;
        LogUtil.d(AdMobConstants.TAG, "InterstitialAd start show.");
    }

    private class InterstitialFullScreenCallback extends FullScreenCallbackBase {

        protected InterstitialFullScreenCallback(FullScreenContentCallback fullScreenContentCallback) {
            super(fullScreenContentCallback);
        }

        /**
         * Starts loading the next ad once this one is on screen; the field was already cleared in
         * showAd, so the new load is not blocked.
         */
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            loadAd();
        }

        @Override
        String getAdName() {
            return "Interstitial";
        }
    }
}
