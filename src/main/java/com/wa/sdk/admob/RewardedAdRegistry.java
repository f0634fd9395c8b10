/*
 * Maps ad names to RewardedAdManager instances and routes shows to them. loadAds replaces the
 * whole set, creating one manager for each name with a non-empty unit id and starting its load.
 * showAd picks the first-added name when no name is given, and reports unknown names through fscc
 * as error 400.
 */
package com.wa.sdk.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.wa.sdk.common.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class RewardedAdRegistry {

    /**
     * Insertion order decides which name showAd treats as the first.
     */
    private final LinkedHashMap<String, RewardedAdManager> adsByName = new LinkedHashMap<>();

    public void loadAds(Context context, Map<String, String> adIds) {
        // Cleared before the null or empty check, so such a call removes every existing manager.
        adsByName.clear();
        if (adIds == null || adIds.isEmpty()) return;

        for (String adName : adIds.keySet()) {
            String adId = adIds.get(adName);
            // A name with an empty id is skipped and becomes unknown to showAd.
            if (TextUtils.isEmpty(adId)) {
                LogUtil.w(AdMobConstants.TAG, "Rewarded AdIds update warning, not fount value by name:" + adName);
                continue;
            }
            RewardedAdManager adManager = new RewardedAdManager();
            adManager.setContext(context);
            adManager.setAdName(adName);
            adManager.setAdUnitId(adId);
            // Context, name and unit id are set first because the load reads them.
            adManager.loadAd();
            adsByName.put(adName, adManager);
        }
    }

    public void showAd(Activity activity, String adName, String extInfo, FullScreenContentCallback fscc, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        // Example: with "a" then "b" added, an empty name resolves to "a"; with no managers the
        // name stays empty and the next check reports failure.
        if (TextUtils.isEmpty(adName) && !adsByName.isEmpty()) {
            // 如果adName为空
            adName = adsByName.entrySet().iterator().next().getKey();
            LogUtil.d(AdMobConstants.TAG, "RewardedAd show without name, set first: "+adName);
        }

        if(!adsByName.containsKey(adName)) {
            LogUtil.e(AdMobConstants.TAG, "RewardedAd Not Enable AdName: "+adName);
            if(null != fscc) {
                fscc.onAdFailedToShowFullScreenContent(new AdError(400, "RewardedAd Not Enable Name: "+adName, ""));
            }
            return;
        }

        RewardedAdManager adTarget = adsByName.get(adName);
        if(null == adTarget) {
            LogUtil.e(AdMobConstants.TAG, "RewardedAd Error , AdName target is null: "+adName);
            if(null != fscc) {
                fscc.onAdFailedToShowFullScreenContent(new AdError(400, "RewardedAd Not Enable Name: "+adName, ""));
            }
            return;
        }
        adTarget.showAd(activity, extInfo, fscc, onUserEarnedRewardListener);
    }
}
