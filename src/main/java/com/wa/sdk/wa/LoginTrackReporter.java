/*
 * Implements the login tracking hooks. Each hook becomes a WAEvent with a fixed ghw_ event name
 * and, in most cases, a map of the hook's arguments, and is then tracked with the given context.
 * Each call builds and sends one event at once and keeps no state between calls.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrackReporter extends WAILoginTrack {
    @Override
    public void ghwShowLoginWindow(Context context, boolean isForce, int loginItemCount) {
        Map<String, Object> values = new HashMap();
        values.put("showDialog", isForce);
        values.put("loginWayCount", loginItemCount);
        new WAEvent.Builder().setDefaultEventName("ghw_show_login_window").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwShowLoginWindowSuccess(Context context) {
        new WAEvent.Builder().setDefaultEventName("ghw_show_login_window_success").build().track(context);
    }

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build().track(context);
    }

    @Override
    public void ghwCallLoginUI(Context context, int displayedCount) {
        Map<String, Object> values = new HashMap();
        values.put("loginWayCount", displayedCount);
        new WAEvent.Builder().setDefaultEventName("ghw_call_login_ui").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String code) {
        Map<String, Object> values = new HashMap();
        values.put("loginWayCount", code);
        new WAEvent.Builder().setDefaultEventName("ghw_post_login_way").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String type) {
        Map<String, Object> values = new HashMap();
        values.put("platformName", type);
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String type, String state) {
        Map<String, Object> values = new HashMap();
        values.put("platformName", type);
        values.put("loginStatus", state);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(values).build().track(context);
    }

    /**
     * Like the third-party event but without platformName; only the status is sent.
     */
    @Override
    public void ghwPostWingLogin(Context context, String state) {
        Map<String, Object> values = new HashMap();
        values.put("loginStatus", state);
        new WAEvent.Builder().setDefaultEventName("ghw_post_wing_login").setDefaultEventValues(values).build().track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String type, String state, String errorMsg) {
        Map<String, Object> values = new HashMap();
        values.put("platformName", type);
        values.put("loginStatus", state);
        values.put("errorMsg", errorMsg);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(values).build().track(context);
    }

    /**
     * The int type is sent under the status key.
     */
    @Override
    public void ghwPrivacyClick(Context context, int type) {
        Map<String, Object> values = new HashMap();
        values.put("status", type);
        new WAEvent.Builder().setDefaultEventName("ghw_privacy_click").setDefaultEventValues(values).build().track(context);
    }
}
