/*
 * Runs a web login for a platform and returns a WALoginResult to the calling activity. onCreate
 * reads the login URL and platform from the launch intent and tries to open the URL in a Chrome
 * Custom Tab. If that fails, it starts WebLoginActivity with the same extras and passes its result
 * back unchanged. When the tab's activity result arrives, customTabOpened is set, and each later
 * onResume reads the data of the current intent, which onNewIntent replaces with the redirect back
 * to the app. Every outcome ends in finishLogin, which sets the result and closes the activity.
 */
package com.wa.sdk.weblogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.weblogin.user.WAWebLoginUserImpl;

import java.util.Arrays;
import java.util.List;

public class CustomTabLoginActivity extends BaseActivity {

	private String loginUrl;
	private String loginPlatform;
	/**
	 * Set only when the Custom Tab request returns; until then onResume ignores the intent, so the
	 * launch intent is never treated as a redirect.
	 */
	private boolean customTabOpened = false;

	/**
	 * Created in parseIntentParams and filled by handleRedirect and finishLogin; it is the payload
	 * sent back under the "loginResult" extra.
	 */
	private WALoginResult loginResult;

	private static final int RC_LAUNCH = 1000;
	private static final int RC_CLOSE_WEB_VIEW = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//初始化数据
		if(!parseIntentParams()) return;

		//打开 CustomTab
		if(!openCustomTab(loginUrl)){
			LogUtil.d(LogTag.TAG, "打开 WebView Login URL:" + loginUrl);
			// Fallback path: the launch extras are forwarded so WebLoginActivity reads the same
			// loginUrl and loginPlatform, and its result comes back under RC_CLOSE_WEB_VIEW.
			Intent weblogin = new Intent(this, WebLoginActivity.class);
			weblogin.putExtras(getIntent());
			startActivityForResult(weblogin, RC_CLOSE_WEB_VIEW);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(LogTag.TAG, "CustomTabs onActivityResult request code:" + requestCode + ",result code:" + resultCode + ",data:" + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Android delivers this before onResume, so setting the flag here lets the onResume that
		// follows inspect the intent.
		if(requestCode == RC_LAUNCH){
			customTabOpened = true;
		}else if(requestCode == RC_CLOSE_WEB_VIEW){
			// The WebView result is passed on as is, so the caller sees the same result code and
			// loginResult extra.
			setResult(resultCode, data);
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d(LogTag.TAG, "CustomTabs onNewIntent:"+intent);
		// Replacing the stored intent is what lets onResume read the redirect URI through
		// getIntent().
		setIntent(intent);
	}

	@Override
	protected void onResume(){
		super.onResume();
		Intent intent = getIntent();
		LogUtil.d(LogTag.TAG, "CustomTabs onResume() called " + intent);
		if(customTabOpened){
			// If the intent carries no data, handleRedirect reports a cancel.
			handleRedirect(intent.getData());
		}
	}

	@Override
	public void onBackPressed() {
		// Back ends the login as a cancel (-100, RESULT_CANCELED); finishLogin closes the activity
		// itself.
		finishLogin(-100, "cancel");
	}

	//初始化数据
	private boolean parseIntentParams(){
		Intent intent = getIntent();
		if(null == intent){
			finishLogin(400, "web login error: intent is null.");
			return false;
		}
		loginResult = new WALoginResult();
		loginUrl = intent.getStringExtra("loginUrl");
		loginPlatform = intent.getStringExtra("loginPlatform");
		// Both extras are required; a missing or empty one ends the login with code 400, which
		// finishLogin passes through as the result code.
		if(TextUtils.isEmpty(loginUrl) || TextUtils.isEmpty(loginPlatform)){
			finishLogin(400, "web login error: params is empty , platform:"+loginPlatform+" , loginUrl:"+loginUrl);
			return false;
		}
		return true;
	}

	//打开浏览器登录授权页面
	private boolean openCustomTab(String loginUrl) {
		//打开Custom Tab
		try {
			String scheme = getString(R.string.wa_custom_tab_scheme);
			// A scheme resource equal to "noscheme" makes this return false, which sends onCreate
			// to the WebView fallback.
			if("noscheme".equals(scheme)){
				LogUtil.w(LogTag.TAG, "CustomTabs Scheme 异常：" + scheme);
				return false;
			}
			String expectScheme = "wa" + WASdkProperties.getInstance().getSdkAppId();
			// A scheme other than "wa" plus the SDK app id is only logged; the tab still opens
			// with the configured scheme.
			if(!expectScheme.equals(scheme)){
				LogUtil.e(LogTag.TAG, "CustomTabs Scheme 未按照格式填写，当前："+scheme+"，目标："+expectScheme);
			}
			loginUrl += "&scheme="+scheme;
			LogUtil.d(LogTag.TAG, "CustomTabs Open Login Url:"+loginUrl);
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
			CustomTabsIntent customTabsIntent = builder.build();
			// Null when no listed Chrome build offers the service; setPackage(null) then leaves
			// the intent open to any app that handles the URL.
			customTabsIntent.intent.setPackage(findCustomTabsPackage());
			customTabsIntent.intent.setData(Uri.parse(loginUrl));
			startActivityForResult(customTabsIntent.intent, RC_LAUNCH);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LogTag.TAG, "CustomTabs 打开失败："+e.getMessage());
			return false;
		}
	}

	/**
	 * Asks the package manager for services that handle the Custom Tabs connection action and
	 * returns the first, in resolver order, whose package is in the Chrome list, or null.
	 */
	private String findCustomTabsPackage(){
		List<String> customTabsBrowsers = Arrays.asList("com.android.chrome", "com.chrome.beta", "com.chrome.dev");
		Context context = getApplicationContext();
		Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
		List<ResolveInfo> resolvedServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (resolvedServices != null) {
			for (ResolveInfo resolveInfo : resolvedServices) {
				ServiceInfo serviceInfo = resolveInfo.serviceInfo;
				if (serviceInfo != null && customTabsBrowsers.contains(serviceInfo.packageName)) {
					return serviceInfo.packageName;
				}
			}
		}
		return null;
	}

	//处理登录成功的录
	private void handleRedirect(Uri uri){
		LogUtil.d(LogTag.TAG, "CustomTabs redirect url:"+uri);
		if(null == uri){
			finishLogin(-100, "cancel");
			return;
		}

		String customScheme = getString(R.string.wa_custom_tab_scheme);
		String authority = uri.getAuthority();

		if(!customScheme.equals(uri.getScheme()) || !"authorize_success".equals(authority)){
			finishLogin(400, "CustomTabs success url error. url:"+uri);
			return;
		}

		String token = uri.getQueryParameter("token");
		String gameId = uri.getQueryParameter("game_id");
		String plat = uri.getQueryParameter("authorize_platform");
		String uid = uri.getQueryParameter("uid");
		// All four query values must be non-empty; game_id is checked but never stored.
		if(TextUtils.isEmpty(token) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(plat) || TextUtils.isEmpty(uid)){
			finishLogin(400, "CustomTabs success url params error. url:"+uri);
			return;
		}
		// The platform in the redirect must equal what WAWebLoginUserImpl maps loginPlatform to,
		// so a redirect for another platform fails with 400.
		if(!plat.equals(WAWebLoginUserImpl.getInstance().getPlatformAuthorize(loginPlatform))){
			finishLogin(400, "CustomTabs success url platform error:"+plat);
			return;
		}

		loginResult.setPlatformToken(token);
		loginResult.setPlatformUserId(uid);
		finishLogin(200, "success");
	}

	//结束登录
	private void finishLogin(int loginResultCode, String message){
		loginResult.setCode(loginResultCode);
		loginResult.setMessage(message);

		// Maps login codes to activity result codes: 200 gives RESULT_OK, -100 gives
		// RESULT_CANCELED, and any other code, for example 400, is used as the result code itself.
		int resultCode = RESULT_CANCELED;
		if(loginResultCode == 200){
			resultCode = RESULT_OK;
		}else if(loginResultCode == -100){
			resultCode = RESULT_CANCELED;
		}else{
			resultCode = loginResultCode;
		}

		Intent intent = new Intent();
		intent.putExtra("loginResult", loginResult);
		setResult(resultCode, intent);
		finish();
	}
}
