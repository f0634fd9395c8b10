package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

/**
 * Told about login, logout and the game user id of the WA user.
 */
public interface WAUserObserver {

    /**
     * code and message arrive separately from result, which carries its own WAResult code and
     * message; callers may pass different values.
     */
    void onLoginResult(int code, String message, WALoginResult result);

    void onLogout();

    void onFirstEnterGame();

    void onUpdateGameUserId(String gameUserId);
}
