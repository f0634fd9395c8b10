/*
 * Hooks the web-login module into the SDK core. Debug mode turns on WebView content debugging, but
 * a false flag changes nothing, and initialize starts the shared login singleton.
 */
package com.wa.sdk.weblogin.core;

import android.app.Activity;
import android.webkit.WebView;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.weblogin.user.WAWebLoginUserImpl;

public class WAWebLoginCore extends WAICore {
	@Override
	public void setDebugMode(boolean debugMode) {
		if (debugMode) {
			WebView.setWebContentsDebuggingEnabled(debugMode);
		}
	}

	@Override
	public void initialize(Activity activity) {
		WAWebLoginUserImpl.getInstance().initialize(activity);
	}
	
}
