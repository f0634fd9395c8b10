/*
 * Holds the SDK's event names as public static final strings in a class that cannot be
 * instantiated.
 */
package com.wa.sdk.track;

/**
 * Event names defined by the SDK. WATrackManager reads every static field here by reflection and
 * sends these names as they are; other names get the prefix SELF_PREFIX.
 */
public final class WAEventType {

    private WAEventType() {
    }

    /**
     * Every static field here is read by reflection, so any public static field added to this
     * class joins the names sent unprefixed, and this prefix is one of them.
     */
    public static final String SELF_PREFIX = "ghw_self_";

    /**
     * General events: startup, session, heartbeat and login; user creation, update and import;
     * level reached; and the initiated and completed purchase and payment pairs.
     */
    public static final String STARTUP = "ghw_startup";
    public static final String SESSION = "ghw_session";
    public static final String HEARTBEAT = "ghw_heartbeat";
    public static final String LOGIN = "ghw_login";
    public static final String USER_CREATE = "ghw_user_create";
    public static final String USER_INFO_UPDATE = "ghw_user_info_update";
    public static final String USER_IMPORT = "ghw_user_import";
    public static final String LEVEL_ACHIEVED = "ghw_level_achieved";
    public static final String INITIATED_PURCHASE = "ghw_initiated_purchase";
    public static final String PURCHASE = "ghw_purchase";
    public static final String INITIATED_PAYMENT = "ghw_initiated_payment";
    public static final String PAYMENT = "ghw_payment";

    /**
     * Login-funnel names, nine of them, one for each distinct method name of WAILoginTrack.
     */
    public static final String SHOW_LOGIN_WINDOW = "ghw_show_login_window";
    public static final String SHOW_LOGIN_WINDOW_SUCCESS = "ghw_show_login_window_success";
    public static final String INITIATED_LOGIN_WAY = "ghw_initiated_login_way";
    public static final String CALL_LOGIN_UI = "ghw_call_login_ui";
    public static final String POST_LOGIN_WAY = "ghw_post_login_way";
    public static final String INITIATED_PLATFORM_LOGIN = "ghw_initiated_platform_login";
    public static final String POST_THIRD_PARTY_LOGIN = "ghw_post_third_party_login";
    public static final String POST_WING_LOGIN = "ghw_post_wing_login";
    public static final String PRIVACY_CLICK = "ghw_privacy_click";
}
