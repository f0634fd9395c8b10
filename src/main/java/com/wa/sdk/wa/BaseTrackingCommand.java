package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

public abstract class BaseTrackingCommand implements Serializable {

    /**
     * The field is static, so calling setSdkName on any instance changes the name for all
     * commands.
     */
    protected static String sdkName = "";

    public void setSdkName(String sdkName){
        this.sdkName = sdkName;
    }

    public abstract WAResult track(Event event) throws WASdkException, WrappedSdkException;
}
