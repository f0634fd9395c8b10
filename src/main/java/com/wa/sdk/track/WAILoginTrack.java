/*
 * Declares each login-funnel event as an abstract method, so a tracking module's login tracker
 * must implement all of them. LoginTrack implements the same set and forwards every call to each
 * module's tracker.
 */
package com.wa.sdk.track;

import android.content.Context;

/**
 * Login-funnel events of a tracking module, one method per event.
 */
public abstract class WAILoginTrack {

    public abstract void ghwShowLoginWindow(Context context, boolean isForce, int loginItemCount);

    public abstract void ghwShowLoginWindowSuccess(Context context);

    public abstract void ghwInitiatedLoginWay(Context context);

    public abstract void ghwCallLoginUI(Context context, int displayedCount);

    public abstract void ghwPostLoginWay(Context context, String code);

    public abstract void ghwInitiatedPlatformLogin(Context context, String type);

    public abstract void ghwPostThirdPartyLogin(Context context, String type, String state);

    /**
     * Overload of the three-argument form that adds an error message; a subclass must implement
     * both.
     */
    public abstract void ghwPostThirdPartyLogin(Context context, String type, String state, String errorMsg);

    public abstract void ghwPostWingLogin(Context context, String state);

    public abstract void ghwPrivacyClick(Context context, int type);
}
