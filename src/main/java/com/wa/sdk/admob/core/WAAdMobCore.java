package com.wa.sdk.admob.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.admob.AdMobConstants;
import com.wa.sdk.admob.ConsentManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Core component of the AdMob module (platform ADMOB): gathers the UMP consent first, then fills the
 * rewarded ad registry of WAAdMobProxy with the ad names and unit ids of the manifest meta-data
 * com.wa.sdk.admob.REWARDED_AD_IDS ("name:unitId,name:unitId", in the order the ads are offered).
 */
public class WAAdMobCore extends WAICore {
    private static final String META_REWARDED_AD_IDS = "com.wa.sdk.admob.REWARDED_AD_IDS";

    @Override
    public void initialize(final Activity activity) {
        // The application context is passed on, so the ad registry never keeps the activity alive
        // after it is gone.
        final Context context = activity.getApplicationContext();
        ConsentManager.getInstance().gatherConsent(activity, new WACallback<Object>() {
            @Override
            public void onSuccess(int code, String message, Object result) {
                // Ads load only after consent is gathered. When the manifest has no ids the map is
                // empty.
                WAAdMobProxy.getRewardedAdRegistry().loadAds(context, rewardedAdIds(context));
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                // Without consent no ads are loaded, and nothing here retries.
                LogUtil.e(AdMobConstants.TAG, "No consent to request ads: " + code + " " + message);
            }

            // A cancelled consent flow also loads no ads.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Each entry is split at its first colon, so a unit id may itself contain colons. For example,
     * "a:id1, b : id2,bad,:x" gives {a=id1, b=id2}. "bad" has no colon and ":x" has an empty name,
     * so both are skipped. A repeated name keeps its first position but takes the later id.
     */
    private static Map<String, String> rewardedAdIds(Context context) {
        Map<String, String> adIds = new LinkedHashMap<>();
        String value = WAUtil.getMetaDefined(context, META_REWARDED_AD_IDS);
        if (!TextUtils.isEmpty(value)) {
            for (String entry : value.split(",")) {
                int colon = entry.indexOf(':');
                if (colon > 0) {
                    adIds.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                }
            }
        }
        return adIds;
    }

    /**
     * Debug mode changes nothing in this module.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
    }
}
