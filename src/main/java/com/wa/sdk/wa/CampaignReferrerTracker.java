/*
 * Reads the install referrer through the Play Install Referrer library and stores a non-empty
 * value through CampaignHelper. All work is skipped once a flag in the "sp_campaign_cache"
 * preferences is true; this class only reads that flag. fetchReferrer checks the flag, opens a
 * client and handles the setup callback asynchronously. On OK it reads and stores the referrer,
 * then closes the connection; on unsupported or unavailable it logs and closes. A disconnect
 * restarts the whole fetch. The class is a lazily created singleton with no state of its own.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.core.CampaignHelper;

public class CampaignReferrerTracker {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CampaignReferrerTracker instance = null;

    private CampaignReferrerTracker() {

    }

    public static CampaignReferrerTracker getInstance() {
        if (instance == null) {
            synchronized (CampaignReferrerTracker.class) {
                if (instance == null) {
                    instance = new CampaignReferrerTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 谷歌渠道统计
     * @param context
     */
    public void fetchReferrer(final Context context) {
        //谷歌渠道只做上报一次
        boolean googleReported = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache")
                .getBoolean(CampaignHelper.googleSentFlagKey, false);

        // reported
        if (googleReported) {
            return;
        }

        // Exceptions while building the client or starting the connection are logged, and the
        // fetch is dropped.
        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Runs in the connection callback; response codes other than the three handled
                    // ones are ignored.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            processReferrer(client, context);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            LogUtil.e(SdkConstants.sdkTag, "FEATURE_NOT_SUPPORTED");
                            closeClient(client);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            LogUtil.e(SdkConstants.sdkTag, "SERVICE_UNAVAILABLE");
                            closeClient(client);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Calls fetchReferrer again, which rechecks the flag and opens a new client.
                    fetchReferrer(context);
                }
            });
        } catch (Exception e) {
            LogUtil.e(SdkConstants.sdkTag, "谷歌Play Install Referrer exception: " + LogUtil.getStackTrace(e));
        }
    }


    private void processReferrer(InstallReferrerClient client, Context context) {
        if (client == null) {
            return;
        }

        ReferrerDetails response;
        try {
            // On RemoteException the method returns before reading or storing anything.
            response = client.getInstallReferrer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        String referrer = response.getInstallReferrer();
        LogUtil.w(SdkConstants.sdkTag, "google referrer info：" + referrer);

        // store event property
        if (!StringUtil.isEmpty(referrer)) {
            CampaignHelper.getInstance().setGoogleReference(context, referrer);
        }

        closeClient(client);
    }

    private void closeClient(InstallReferrerClient client) {
        if (client != null) {
            client.endConnection();
        }
    }
}
