package com.wa.sdk.wa.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;

/**
 * Core component of the WINGA platform: starts the SDK's own services when WACoreProxy
 * initialises the core components.
 */
public class WASdkCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        CampaignHelper.getInstance().checkCampaigns(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }
}
