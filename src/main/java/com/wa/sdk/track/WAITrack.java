package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * Base for per-platform tracking modules, registered under the module "TRA".
 */
public abstract class WAITrack {

    /**
     * Called only while tracking is enabled; the module itself must check event.isChannelEnabled
     * for its channel.
     */
    public abstract void trackEvent(Context context, WAEvent event);

    /**
     * Null when this platform sends no login-funnel events.
     */
    public WAILoginTrack getLoginTrackInstance() {
        // Returning null makes LoginTrack skip this module for every login-funnel event.
        return null;
    }

    /**
     * Called by WASdkProperties whenever the SDK user id changes.
     */
    public void setUserId(String userId) {
    }
}
