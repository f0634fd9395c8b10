/*
 * Performs the same platform login inside an embedded WebView and returns a WALoginResult under
 * the "loginResult" extra. onCreate checks the loginUrl and loginPlatform extras, configures the
 * view and loads the URL. Each finished page goes to handleRedirectUrl, which ends the login once
 * a page whose last path segment is authorize_success arrives. Back and close actions go through a
 * confirm dialog, and confirming ends the login as a cancel. finishLogin maps the login code to
 * the activity result and closes the screen; the static clearCookies empties the WebView cookie
 * store.
 */
package com.wa.sdk.weblogin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.weblogin.user.WAWebLoginUserImpl;

public class WebLoginActivity extends BaseActivity {

    /**
     * Stays null if parseIntentParams fails, and onBackClick then does nothing.
     */
    private WebView webView = null;
    private ProgressBar progressBar;

    private String loginUrl;
    private String loginPlatform;

    private WALoginResult loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_web_login);

        //初始化数据
        if(!parseIntentParams()) return;

        // Reached only when both extras are present; the views come from the layout set above.
        webView = findViewById(R.id.wa_wv_login);
        progressBar = findViewById(R.id.wa_pb_progress);
        //初始化WebView
        configureWebView(webView);
        //WebChromeClient
        webView.setWebChromeClient(new LoginWebChromeClient());
        //WebViewClient
        webView.setWebViewClient(new LoginWebViewClient());
        //打开登录页面
        webView.loadUrl(loginUrl);
        LogUtil.d(LogTag.TAG, "WebLogin open login url:"+ loginUrl);

    }

    @Override
    public void onBackPressed() {
        // The system back action asks for confirmation instead of stepping back through the
        // WebView history; onBackClick is the handler that steps back.
        onCloseClick(null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView view) {
        if (view == null) return;
        // JavaScript, DOM storage and automatic window opening are enabled for the login page, and
        // the fixed user agent string replaces the WebView default.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setDisplayZoomControls(false);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setUserAgentString("WASDK/1.0.0");
        //禁止触发弹窗
        view.getSettings().setSupportMultipleWindows(false);
    }

    /**
     * Steps back through WebView history while any exists, and asks to exit only when the first
     * page is showing.
     */
    public void onBackClick(View v) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitConfirm();
            }
        }
    }

    public void onCloseClick(View v) {
        showExitConfirm();
    }

    private void showExitConfirm() {
        // OK ends the login as a cancel; the negative button does nothing else, so the dialog
        // closes and the page stays.
        new AlertDialog.Builder(this)
                .setTitle(R.string.wa_sdk_web_login_notice)
                .setMessage(R.string.wa_sdk_web_login_confirm_exit)
                .setPositiveButton(R.string.wa_sdk_ok, (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(R.string.wa_sdk_cancel, (dialog, which) -> onExitCancelled(dialog, which))
                .show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finishLogin(-100, "cancel");
    }

    /**
     * Does nothing; the dialog dismisses on its own and the login continues.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {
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
        // Both extras are required; an empty one ends the login with 400, and onCreate stops
        // before touching the views.
        if(TextUtils.isEmpty(loginUrl) || TextUtils.isEmpty(loginPlatform)){
            finishLogin(400, "web login error: params is empty , platform:"+loginPlatform+" , loginUrl:"+loginUrl);
            return false;
        }
        return true;
    }

    //结束登录
    private void finishLogin(int loginResultCode, String message){
        loginResult.setCode(loginResultCode);
        loginResult.setMessage(message);

        // 200 becomes RESULT_OK, -100 becomes RESULT_CANCELED, and any other code is used as is,
        // so a 400 error returns result code 400.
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

    private class LoginWebViewClient extends WebViewClient {

        /**
         * Every completed page load is checked, so the login ends on the first page whose path
         * matches, whatever navigated there.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d(LogTag.TAG, "Login-Url onPageFinished：" + url);
            handleRedirectUrl(url);
        }

        /**
         * Both error callbacks only log; a failed load does not end the login, so the user has to
         * close it.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtil.e(LogTag.TAG, "Login-Url load failed: " + (error == null ? "" : error.getDescription()));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e(LogTag.TAG, "Login-Url load failed: " + description + "\n（" + failingUrl + " -- " + errorCode + "）");
        }

    }

    private class LoginWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar shows while progress is below 100 and hides at 100.
            progressBar.setVisibility(newProgress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    }


    private void handleRedirectUrl(String url) {
        if(TextUtils.isEmpty(url)) return;
        try {
            Uri uri = Uri.parse(url);
            String lastPath = uri.getLastPathSegment();
            LogUtil.d(LogTag.TAG, "web login url lastPathSegment:"+lastPath);
            if(!"authorize_success".equals(lastPath)) return;
            String token = uri.getQueryParameter("token");
            String gameId = uri.getQueryParameter("game_id");
            String plat = uri.getQueryParameter("authorize_platform");
            String uid = uri.getQueryParameter("uid");

            LogUtil.d(LogTag.TAG, "authorize_success url match success , gameId:"+gameId+", plat:"+plat);
            // All four values must be non-empty; game_id is only logged here, never stored.
            if(TextUtils.isEmpty(token) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(plat) || TextUtils.isEmpty(uid)){
                LogUtil.e(LogTag.TAG, "authorize_success url params error.");
                finishLogin(400, "authorize_success url params error.");
                return;
            }
            // plat must equal the value WAWebLoginUserImpl gives for loginPlatform; otherwise the
            // login ends with 400 and the mismatching value in the message.
            if(!plat.equals(WAWebLoginUserImpl.getInstance().getPlatformAuthorize(loginPlatform))){
                String errorMsg = "authorize_success url platform error:"+plat;
                LogUtil.e(LogTag.TAG, errorMsg);
                finishLogin(400, errorMsg);
                return;
            }

            loginResult.setPlatformToken(token);
            loginResult.setPlatformUserId(uid);
            finishLogin(200, "success");

        } catch (Exception e) {
            e.printStackTrace();
            finishLogin(400, e.getMessage());
        }
    }

    /**
     * Removes all WebView cookies: on API 22 and later through removeAllCookies and flush, on
     * older versions through CookieSyncManager, which needs a context; with a null context there,
     * only an error is logged.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        LogUtil.v(LogTag.TAG, "!!! WebLogin Cookie Deleted Completed!!!");
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A null callback means the caller is not told when removal finishes; flush then
            // writes the cookie store to disk.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            if(context != null) {
                CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
                syncManager.startSync();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                syncManager.stopSync();
                syncManager.sync();
            } else {
                LogUtil.e(LogTag.TAG, "!!! WebLogin Cookie Delete Failed (context null) !!!");
            }
        }
    }

}
