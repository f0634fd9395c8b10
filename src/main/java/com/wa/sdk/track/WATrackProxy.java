package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

/**
 * Static entry point of event tracking: each event goes to every registered tracking module.
 */
public final class WATrackProxy {

    private WATrackProxy() {
    }

    /**
     * Does nothing while tracking is switched off (WASdkProperties.setTrackingEnable). Each module
     * decides itself whether the event is enabled for its channel.
     */
    public static void trackEvent(Context context, WAEvent event) {
        if (!WASdkProperties.getInstance().isTrackingEnabled()) {
            // The name may print as "null" when the event was built without one.
            LogUtil.w(WAConstants.TAG, "WATrackProxy--Tracking disabled, event dropped: " + event.getDefaultEventName());
            return;
        }
        // Looked up again on each event, so only modules registered by then receive it.
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule("TRA").values()) {
            // A component that cannot be created is skipped; any component that is created must be
            // a WAITrack, or the cast throws.
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (null != track) {
                track.trackEvent(context, event);
            }
        }
    }
}
