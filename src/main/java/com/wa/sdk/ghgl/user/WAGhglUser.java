/*
 * A WAIUser adapter that hands initialize, login and logout to the shared WAGhglUserImpl instance.
 */
package com.wa.sdk.ghgl.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;

public class WAGhglUser extends WAIUser {

    @Override
    public void initialize(Context context) {
        WAGhglUserImpl.getInstance().initialize(context);
    }

    @Override
    public void login(Activity activity, boolean silent, WACallback<WALoginResult> callback, String extra) {
        WAGhglUserImpl.getInstance().login(activity, silent, callback, extra);
    }

    @Override
    public void logout() {
        WAGhglUserImpl.getInstance().logout();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false. The web-login result is handled by the callback that
        // WAGhglUserImpl registers under request code 1001.
        return false;
    }
}
