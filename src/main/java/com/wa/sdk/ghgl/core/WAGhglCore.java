/*
 * Wires this module's core entry points to the shared user singleton and turns on WebView
 * debugging on request.
 */
package com.wa.sdk.ghgl.core;

import android.app.Activity;
import android.webkit.WebView;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.ghgl.user.WAGhglUserImpl;

public class WAGhglCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        WAGhglUserImpl.getInstance().initialize(activity);
    }

    @Override
    public void setDebugMode(boolean enable) {
        // Only a true value acts, and it never switches WebView debugging back off.
        if(enable){
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
