/*
 * Manages one named rewarded ad unit and loads it like the interstitial manager. A show that finds
 * no valid ad opens a loading dialog and waits for a load through a pending RewardedLoadCallback,
 * then shows the ad or reports failure. Before each show it attaches server-side verification
 * data: URL-encoded JSON built from WASdkProperties user and app fields, the ad name and the
 * caller's extInfo. The next load starts once the shown ad is on screen.
 */
package com.wa.sdk.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdManager extends AdManagerBase{

    private RewardedAd rewardedAd;

    private long mLastLoadedTime;
    private boolean loading;
    /**
     * Set by the registry and used in log text, error messages and the server-side data.
     */
    private String adName;

    /**
     * Same expiry rule as the interstitial manager; before the first load the null check decides.
     */
    private boolean isAdValid() {
        long diffTime = System.currentTimeMillis() - mLastLoadedTime;
        boolean isExpired = diffTime > getExpireTime();
        return null != rewardedAd && ! isExpired;
    }

    public String getAdName() {
        return adName;
    }

    /**
     * A background load with no callback, so it neither takes over nor clears a show that is
     * already waiting.
     */
    public void loadAd() {
        loadAdWithCallback(null);
    }

    /**
     * Unlike the interstitial manager, a show with no ready ad does not fail at once; it waits for
     * a load behind a loading dialog.
     */
    public void showAd(Activity activity, String extInfo, FullScreenContentCallback fscc, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        if (!isEnabled()) {
            LogUtil.e(AdMobConstants.TAG, "RewardedAd("+adName+") Not Enable - showAd()");
            if (null != fscc) {
                fscc.onAdFailedToShowFullScreenContent(new AdError(400, "RewardedAd("+adName+") Not Enable.", ""));
            }
            return;
        }
        if (!isAdValid()) {
            LogUtil.w(AdMobConstants.TAG, "RewardedAd("+adName+") not ready, mRewardedAd is " + rewardedAd + ", mLastLoadedTime is " + mLastLoadedTime + ", diffTime is " + (System.currentTimeMillis() - mLastLoadedTime));
            //展示 Loading 弹窗
            LoadingDialog loadingDialog = LoadingDialog.showLoadingDialog(activity, null, false, false, null);
            loadAdWithCallback(new RewardedLoadCallback() {
                // Any exception from cancel is logged and dropped, so the load result still
                // reaches the show path or fscc.
                private void dismissDialog() {
                    try {
                        if(loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }catch (Exception e) {
                        LogUtil.e(AdMobConstants.TAG, "Cancel Loading Exception:"+e);
                    }
                }
                @Override
                public void onLoadSuccess() {
                    //关闭Loading弹窗并展示激励广告
                    dismissDialog();
                    // onAdLoaded stores the new ad in the field before calling the pending
                    // callback, so doShowAd finds it set.
                    doShowAd(activity, extInfo, fscc, onUserEarnedRewardListener);
                }

                @Override
                public void onLoadFailure(AdError loadError) {
                    //关闭Loading弹窗
                    dismissDialog();
                    // The load error is passed to fscc as a failure to show.
                    if(null != fscc) {
                        fscc.onAdFailedToShowFullScreenContent(loadError);
                    }
                }
            });
            return;
        }

        doShowAd(activity, extInfo, fscc, onUserEarnedRewardListener);
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    /**
     * A null callback (from loadAd) leaves pendingCallback as it is. A second callback passed while
     * a load is already running for another one is told of failure at once, so each is invoked.
     */
    private void loadAdWithCallback(RewardedLoadCallback rewardedLoadCallback) {
        if (!isEnabled()) {
            if(null != rewardedLoadCallback) {
                rewardedLoadCallback.onLoadFailure(new AdError(400, "RewardedAd("+adName+") Not Enable", ""));
            }
            LogUtil.e(AdMobConstants.TAG, "RewardedAd("+adName+") Not Enable - loadAd().");
            return;
        }
        // Example: show A is waiting when show B arrives, so B fails at once. A plain loadAd
        // during A's wait just joins the running load. A show during a callback-free background
        // load becomes pending and is answered by that load.
        if (null != rewardedLoadCallback) {
            if (loading && null != pendingCallback) {
                rewardedLoadCallback.onLoadFailure(new AdError(400, "RewardedAd("+adName+") already loading for another show", ""));
                return;
            }
            pendingCallback = rewardedLoadCallback;
        }

        // The check comes after pendingCallback is set, so a callback joining a running load is
        // still answered when that load ends.
        if (loading) {
            LogUtil.d(AdMobConstants.TAG, "RewardedAd("+adName+") already loading ...");
            return;
        }
        loading = true;
        LogUtil.d(AdMobConstants.TAG, "RewardedAd("+adName+") start load ...");
        RewardedAd.load(getContext(), getAdUnitId(), getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                RewardedAdManager.this.rewardedAd = rewardedAd;
                loading = false;
                mLastLoadedTime = System.currentTimeMillis();
                LogUtil.d(AdMobConstants.TAG, "RewardedAd("+adName+") load success, loadTime: " + mLastLoadedTime);
                // The pending callback is cleared after it runs, so each waiting show hears one
                // result.
                if(null != pendingCallback) {
                    pendingCallback.onLoadSuccess();
                    pendingCallback = null;
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                loading = false;
                LogUtil.e(AdMobConstants.TAG, "RewardedAd("+adName+") loadFailure:"+loadAdError);
                if(null != pendingCallback) {
                    pendingCallback.onLoadFailure(loadAdError);
                    pendingCallback = null;
                }
            }
        });
    }

    /**
     * Holds the one show waiting between the start of a load and its result.
     */
    private RewardedLoadCallback pendingCallback;
    /**
     * Uses rewardedAd without a null check; it is reached only after isAdValid passed or a load
     * has just stored an ad.
     */
    private void doShowAd(Activity activity, String extInfo, FullScreenContentCallback fscc, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        String serverData = buildServerData(adName, extInfo);
        LogUtil.d(AdMobConstants.TAG, "RewardedAd("+adName+") set server data: "+serverData);

        ServerSideVerificationOptions options =
                new ServerSideVerificationOptions
                        .Builder()
                        .setCustomData(serverData)
                        .build();
        // The options must be set before show so the reward verification carries this show's data.
        rewardedAd.setServerSideVerificationOptions(options);

        rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(fscc));
        // Logs each reward and then forwards it to the caller's listener, which may be null.
        rewardedAd.show(activity, item -> {

            LogUtil.d(AdMobConstants.TAG, "RewardedAd("+adName+") - onUserEarnedReward type: "+item.getType()+", amount: "+item.getAmount());
            if(null != onUserEarnedRewardListener) {
                onUserEarnedRewardListener.onUserEarnedReward(item);
            }
        });
        // Cleared once shown, so the next showAd must load or wait for a fresh ad.
        rewardedAd = null;
        LogUtil.d(AdMobConstants.TAG, "RewardedAd("+adName+") start show ....");
    }

    /**
     * Puts seven keys in a JSON object: appId, clientId, userId, serverId, gameUserId, adName and
     * extInfo. The JSON text is URL-encoded as UTF-8. On a JSON or encoding error it logs and
     * returns an empty string, and that string is set as the custom data.
     */
    private String buildServerData(String adName, String extInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            WASdkProperties sdkProperties = WASdkProperties.getInstance();
            String waUserId = sdkProperties.getUserId();
            String sdkAppId = sdkProperties.getSdkAppId();
            String clientId = sdkProperties.getClientId();
            String serverId = sdkProperties.getServerId();
            String gameUserId = sdkProperties.getGameUserId();

            jsonObject.put("appId", sdkAppId);
            jsonObject.put("clientId", clientId);
            jsonObject.put("userId", waUserId);
            jsonObject.put("serverId", serverId);
            jsonObject.put("gameUserId", gameUserId);
            jsonObject.put("adName", adName);
            jsonObject.put("extInfo", extInfo);
            return URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            LogUtil.e(AdMobConstants.TAG, "GetServerData JsonError: "+e);
            return "";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(AdMobConstants.TAG, "GetServerData EncodeError: "+e);
            return "";
        }
    }

    private class RewardedFullScreenCallback extends FullScreenCallbackBase {

        protected RewardedFullScreenCallback(FullScreenContentCallback fullScreenContentCallback) {
            super(fullScreenContentCallback);
        }

        @Override
        String getAdName() {
            return "RewardedAd("+adName+")";
        }

        /**
         * Starts the next load once this ad is on screen, after the base callback has run.
         */
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            loadAd();
        }
    }

    /**
     * Lets a waiting show learn the load result; onLoadFailure receives the AdMob load error or a
     * 400 error built here.
     */
    private interface RewardedLoadCallback {
        void onLoadSuccess();
        void onLoadFailure(AdError adError);
    }
}
