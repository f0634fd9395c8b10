/*
 * Hosts the game's web page. onCreate inflates the layout and reads the game and logout URLs from
 * the manifest meta-data. initWebView must come after onCreate, because it needs the views found
 * there. It builds the WebView, sends every request through the cache interceptor and then hands
 * off to login(). showURL and callJs move their work onto the UI thread, so they can be called
 * from any thread. restart and exit both end the process.
 */
package com.quaririo.loap;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.hb.dialog.myDialog.MyAlertDialog;

import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * The game screen: the web page of the game in a WebView, with its JavaScript bridge, a splash
 * shown until the first page has loaded, and the login button of the logged-out page.
 */
public abstract class BaseMainActivity extends AppCompatActivity {
    /**
     * These are meta-data keys on the application tag in the manifest, and onCreate reads gameUrl
     * and loginOutUrl from them.
     */
    private static final String META_GAME_URL = "com.quaririo.loap.GAME_URL";
    private static final String META_LOGOUT_URL = "com.quaririo.loap.LOGOUT_URL";

    protected View mBtnLogin;
    /**
     * The WebView is created in initWebView, so showURL and callJs depend on initWebView having
     * run first.
     */
    protected WebView mWebView;
    protected String gameUrl;
    protected String loginOutUrl;
    private View mSplash;
    private View mLoginoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_main);
        mBtnLogin = findViewById(R.id.btnLogin);
        mSplash = findViewById(R.id.rl_splash);
        mLoginoutView = findViewById(R.id.loginoutView);
        try {
            // GET_META_DATA is required here, because without it the metaData bundle is not filled
            // in.
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            gameUrl = meta.getString(META_GAME_URL);
            loginOutUrl = meta.getString(META_LOGOUT_URL);
        } catch (PackageManager.NameNotFoundException e) {
            // If this fails, both URLs stay null and the activity carries on.
            LogUtils.log("读取游戏地址失败 " + e);
        }
    }

    /**
     * Puts the game's WebView into R.id.mWebContent, adds the bridge "android" and shows the
     * page of the current login state.
     */
    public void initWebView() {
        // The interceptor is set up before any request is made, so shouldInterceptRequest below
        // finds it ready.
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource request is offered to the cache first; when the interceptor
                // returns null, WebView loads the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The splash is hidden on the first finished page; on later loads, setting it to
                // GONE again changes nothing.
                mSplash.setVisibility(View.GONE);
            }
        });
        // Page scripts reach this bridge as window.android.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "android");
        ((ViewGroup) findViewById(R.id.mWebContent)).addView(mWebView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // login() runs last, once the WebView is attached, because it shows a page in it.
        login();
    }

    /**
     * Loads the URL on the UI thread; the login button shows over the logged-out page only.
     */
    public void showURL(final String url) {
        // runOnUiThread runs at once when already on the UI thread and posts to it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("加载页面 " + url);
                // This is a prefix match: if loginOutUrl is "a/out", then "a/out?from=game" also
                // shows the login button.
                mLoginoutView.setVisibility(url.startsWith(loginOutUrl) ? View.VISIBLE : View.GONE);
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Calls the page's function fn with arg, quoted as a JavaScript string, as its one argument.
     */
    public void callJs(final String fn, final String arg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote wraps arg in double quotes and escapes it, so fn "onPay" with
                // arg say "hi" runs onPay("say \"hi\"").
                mWebView.evaluateJavascript(fn + "(" + JSONObject.quote(arg) + ")", null);
            }
        });
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Shows the page of the current login state.
     */
    public abstract void login();

    public void restart() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK together with CLEAR_TASK starts the launch activity in a fresh task and drops
        // the old activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        exit();
    }

    public void exit() {
        finish();
        // Killing the process after finish also stops background threads and clears static state
        // such as singletons, so a relaunch reads everything anew.
        Process.killProcess(Process.myPid());
    }

    public void alertExit() {
        // Touching outside cannot dismiss this dialog; only the positive button calls exit, and
        // the negative button's listener does nothing.
        new MyAlertDialog(this).builder()
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(R.string.app_tip))
                .setMsg(getString(R.string.app_exit_sure))
                .setPositiveButton(getString(R.string.app_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                })
                .setNegativeButton(getString(R.string.app_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }
}
