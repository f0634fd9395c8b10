/*
 * Connects the WAITrack entry points to this SDK. Events are forwarded to the WATrackManager
 * singleton, and one shared LoginTrackReporter is created lazily.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.LoginTrackReporter;

public class WASdkTrack extends WAITrack{

    private static volatile LoginTrackReporter loginTrack;

    @Override
    public void trackEvent(Context context, WAEvent event) {
        WATrackManager.getInstance().track(context, event);
    }

    @Override
    public LoginTrackReporter getLoginTrackInstance() {
        // Double-checked locking on the volatile field builds the reporter only once, even when
        // the first calls race.
        if (loginTrack == null) {
            synchronized (LoginTrackReporter.class) {
                if (loginTrack == null) {
                    loginTrack = new LoginTrackReporter();
                }
            }
        }
        return loginTrack;
    }
}
