package com.wa.sdk.wa.core;

import android.app.Activity;

import com.wa.sdk.common.utils.WActivityLifecycleUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.wa.ConsentManager;

/**
 * Core component of the WINGA platform: starts the SDK's own services when WACoreProxy
 * initialises the core components.
 */
public class WASdkCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        WActivityLifecycleUtil.getInstance().init(activity);
        CampaignHelper.getInstance().checkCampaigns(activity);
        ConsentManager.getInstance().init(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }
}
