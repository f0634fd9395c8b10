/*
 * Starts the SDK's own services with the host activity when the platform core is initialised, and
 * maps debug mode onto the SDK log switch.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;

import com.wa.sdk.common.utils.WActivityLifecycleUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.wa.CampaignReferrerTracker;
import com.wa.sdk.wa.ConsentManager;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.WATrackManager;

/**
 * Core component of the WINGA platform: starts the SDK's own services when WACoreProxy
 * initialises the core components.
 */
public class WASdkCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        // The services start in this order; each call takes the same activity.
        WActivityLifecycleUtil.getInstance().init(activity);
        CampaignHelper.getInstance().checkCampaigns(activity);
        WATrackManager.getInstance().init(activity);
        CampaignReferrerTracker.getInstance().fetchReferrer(activity);
        ConsentManager.getInstance().init(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // Debug mode only switches the SDK's logcat output on or off.
        WALogcat.getInstance().setEnabled(debugMode);
    }
}
