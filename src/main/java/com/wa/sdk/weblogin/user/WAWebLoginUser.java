/*
 * Exposes web login as a user component by handing initialize, login and logout to the
 * WAWebLoginUserImpl singleton.
 */
package com.wa.sdk.weblogin.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;

public class WAWebLoginUser extends WAIUser {
    @Override
    public void initialize(Context context) {
        WAWebLoginUserImpl.getInstance().initialize(context);
    }

    /**
     * Always returns false without reading the result, so this component never claims an activity
     * result itself.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void login(Activity activity, boolean silent, WACallback<WALoginResult> callback, String loginExtraInfo) {
        WAWebLoginUserImpl.getInstance().login(activity, silent, callback, loginExtraInfo);
    }

    @Override
    public void logout() {
        WAWebLoginUserImpl.getInstance().logout();
    }
}
