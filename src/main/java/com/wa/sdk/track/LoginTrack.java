/*
 * Forwards each login-funnel event to the login tracker of every tracking module. getInstance
 * lazily creates one shared instance under the class lock. Each override wraps its call in an
 * Event lambda and hands it to send. send lists the components of the track module, creates each
 * one through WAComponentFactory and runs the lambda on that component's login tracker. Components
 * that yield no WAITrack or no login tracker are skipped.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.WAConstants;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

/**
 * Sends each login-funnel event to the login tracker of every registered tracking module.
 */
public final class LoginTrack extends WAILoginTrack {
    /**
     * Created on the first getInstance call, and read and written only inside its synchronized
     * block.
     */
    private static LoginTrack instance;

    /**
     * One event as a call on a login tracker, so the module lookup in send is written once for all
     * overrides.
     */
    private interface Event {
        void send(WAILoginTrack track);
    }

    private LoginTrack() {
    }

    public static LoginTrack getInstance() {
        synchronized (LoginTrack.class) {
            if (instance == null) {
                instance = new LoginTrack();
            }
            return instance;
        }
    }

    private void send(Event event) {
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_TRACK).values()) {
            // The cast expects every component of the track module to be a WAITrack; any other
            // type throws ClassCastException.
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            // WAITrack returns null by default, so modules without login-funnel tracking drop out
            // here.
            WAILoginTrack loginTrack = track == null ? null : track.getLoginTrackInstance();
            if (loginTrack != null) {
                event.send(loginTrack);
            }
        }
    }

    @Override
    public void ghwShowLoginWindow(Context context, boolean isForce, int loginItemCount) {
        send(track -> track.ghwShowLoginWindow(context, isForce, loginItemCount));
    }

    @Override
    public void ghwShowLoginWindowSuccess(Context context) {
        send(track -> track.ghwShowLoginWindowSuccess(context));
    }

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        send(track -> track.ghwInitiatedLoginWay(context));
    }

    @Override
    public void ghwCallLoginUI(Context context, int displayedCount) {
        send(track -> track.ghwCallLoginUI(context, displayedCount));
    }

    @Override
    public void ghwPostLoginWay(Context context, String code) {
        send(track -> track.ghwPostLoginWay(context, code));
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String type) {
        send(track -> track.ghwInitiatedPlatformLogin(context, type));
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String type, String state) {
        send(track -> track.ghwPostThirdPartyLogin(context, type, state));
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String type, String state, String errorMsg) {
        send(track -> track.ghwPostThirdPartyLogin(context, type, state, errorMsg));
    }

    @Override
    public void ghwPostWingLogin(Context context, String state) {
        send(track -> track.ghwPostWingLogin(context, state));
    }

    @Override
    public void ghwPrivacyClick(Context context, int type) {
        send(track -> track.ghwPrivacyClick(context, type));
    }
}
