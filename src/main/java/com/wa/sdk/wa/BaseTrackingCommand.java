package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

public abstract class BaseTrackingCommand implements Serializable {

    /**
     * The field is static, so calling setTrackingUrl on any instance changes the URL for all
     * commands.
     */
    protected static String trackingUrl = "";

    public void setTrackingUrl(String trackingUrl){
        this.trackingUrl = trackingUrl;
    }

    public abstract WAResult track(Event event) throws WASdkException, WrappedSdkException;
}
