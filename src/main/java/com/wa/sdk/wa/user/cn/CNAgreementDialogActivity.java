/*
 * Shows a dialog-sized screen asking the user to accept the user agreement and privacy policies,
 * and returns the choice as the activity result. If a stored agree status is already nonzero, it
 * finishes at once with RESULT_OK and an "isNotShowUi" extra, without building any views.
 * Otherwise a WebView shows one of four pages chosen by a shared index, held in currentIndex, into
 * the parallel titles, urls and onlineUrls arrays. switchContent moves between pages, and the
 * WebView client maps loaded or clicked URLs back to an index. On the main page, accepting stores
 * status 1 and the online policy time, while declining stores 0 and returns RESULT_ERROR.
 */
package com.wa.sdk.wa.user.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.SdkConstants;

public class CNAgreementDialogActivity extends BaseActivity {
    /**
     * Equals RESULT_FIRST_USER, the first code Android leaves for app-defined results, so a caller
     * can tell a declined agreement apart from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    private WASharedPrefHelper prefHelper;
    private TextView titleView;
    private WebView webView;
    private ImageButton backButton;
    private String privacyPolicyTime;
    private int agreeStatus;

    private String onlinePolicyTime;

    /**
     * Read by both buttons to decide whether to finish or just return to the main page.
     */
    private int currentIndex = 0; //0 main , 1 user policy , 2 privacy policy , 3 child privacy policy

    /**
     * Only the first title is fixed here; entries 1 to 3 are filled from string resources in
     * onCreate.
     */
    private final String[] titles = {
            "用户协议与隐私政策提示",
            "",
            "",
            ""
    };
    /**
     * Entry 0 is a bundled asset page; entries 1 to 3 come from SDK properties in onCreate.
     */
    private final String[] urls = {
            "file:///android_asset/html/CNPrivacy.html",
            "",
            "",
            ""
    };
    //online module
    private final String[] onlineUrls = {
            "",
            "",
            "",
            ""
    };

    @Override
    public void exit() {
        // Passing the no-op animation for both enter and exit closes the dialog without a visible
        // transition.
        overridePendingTransition(R.anim.wa_sdk_anim_none, R.anim.wa_sdk_anim_none);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to WACommonProxy after the default handling.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Swallowing the back key, together with setFinishOnTouchOutside(false), leaves the buttons as
     * the only way to close the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width is recomputed from the new display metrics, e.g. 1080 px portrait gives 918 px,
        // 2400 px landscape gives 1440 px.
        WindowManager.LayoutParams params = getWindow().getAttributes() ;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        } else {
            //横屏
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_agreement);
        WindowManager.LayoutParams params = getWindow().getAttributes() ;
        Configuration configuration = getResources().getConfiguration();
        // Same sizing rule as onConfigurationChanged, applied to the starting orientation.
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            //横屏
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        } else {
            //竖屏
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(false);

        prefHelper = WASharedPrefHelper.newInstance(this, "wa_sdk_config");
        WASdkProperties properties = WASdkProperties.getInstance();

        titles[1] = getString(R.string.wa_sdk_cn_user_agreements);
        titles[2] = getString(R.string.wa_sdk_cn_privacy_agreements);
        titles[3] = getString(R.string.wa_sdk_cn_child_privacy_agreements);
        urls[1] = properties.getProperty("cn_user_policy_url");
        urls[2] = properties.getProperty("cn_privacy_url");
        urls[3] = properties.getProperty("cn_child_privacy_url");


        privacyPolicyTime = prefHelper.getString("privacy_and_cookie_policy_time", "");
        // 0 means not yet agreed; the positive button writes 1 and the negative button writes 0.
        agreeStatus = prefHelper.getInt("local_cn_agree_policy_status", 0);

        onlinePolicyTime = prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        // An empty online URL means no override, and the WebView client then keeps the local URL.
        onlineUrls[1] = prefHelper.getString("online_user_policy_url", "");
        onlineUrls[2] = prefHelper.getString("online_privacy_and_cookie_policy", "");
        onlineUrls[3] = prefHelper.getString("online_child_policy_url", "");
        // On this path initViews is never called, so webView and titleView stay null and
        // switchContent must not run.
        if (agreeStatus != 0) {
            Intent intent = new Intent();
            intent.putExtra("isNotShowUi", true);
            setResult(Activity.RESULT_OK, intent);
            exit();

        } else {
            initViews();
            switchContent(0, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleView = findViewById(R.id.wa_sdk_tv_cn_agreement_title);
        webView = findViewById(R.id.wa_sdk_tv_cn_agreement_webview);
        backButton = findViewById(R.id.ibtn_cn_agreement_back);

        Button positiveBtn = findViewById(R.id.wa_sdk_btn_cn_agreement_positive);
        Button negativeBtn = findViewById(R.id.wa_sdk_btn_cn_agreement_negative);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(SdkConstants.sdkTag, "onPageFinished: url:" + url);
                // Syncs the title and back button to whichever page finished loading, without
                // reloading. For example, a finished load of onlineUrls[2] sets index 2 and shows
                // the back button. An empty online entry is skipped so it cannot match.
                for (int i = 0; i < urls.length; i++) {
                    String oldUrl = urls[i];
                    String newUrl = onlineUrls[i];
                    if (TextUtils.equals(oldUrl, url) ||
                            (!TextUtils.isEmpty(newUrl) && TextUtils.equals(newUrl, url))) {
                        switchContent(i, false);
                        break;
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(SdkConstants.sdkTag, "shouldOverrideUrlLoading old: " + url);
                for (int i = 0; i < urls.length; i++) {
                    String oldUrl = urls[i];
                    String newUrl = onlineUrls[i];
                    // Only entries of urls are matched here; a link equal to urls[1] loads
                    // onlineUrls[1] when that is set, else urls[1] itself.
                    if (TextUtils.equals(oldUrl, url)) {
                        if (!TextUtils.isEmpty(newUrl)) {
                            url = newUrl;
                            LogUtil.d(SdkConstants.sdkTag, "shouldOverrideUrlLoading match:" + url);
                        }
                        view.loadUrl(url);
                        return false;
                    }
                }
                // Returning true stops the WebView from loading any link that matches no entry in
                // urls.
                LogUtil.d(SdkConstants.sdkTag, "shouldOverrideUrlLoading not load:" + url);
                return true;
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting on the main page stores the online policy time as the accepted one and
                // sets status 1, so the next onCreate skips the dialog.
                if (currentIndex == 0) {
                    prefHelper.saveString("privacy_and_cookie_policy_time", onlinePolicyTime);
                    prefHelper.saveInt("local_cn_agree_policy_status", 1);
                    setResult(Activity.RESULT_OK);
                    exit();
                } else {
                    // On a policy page, either button only returns to the main page.
                    switchContent(0, true);
                }
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentIndex == 0) {
                    // Status 0 keeps the dialog showing on the next launch.
                    prefHelper.saveInt("local_cn_agree_policy_status", 0);
                    setResult(RESULT_ERROR);
                    exit();
                } else {
                    switchContent(0, true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContent(0, true);
            }
        });
    }

    private void switchContent(int index, boolean shouldLoad) {
        LogUtil.d(SdkConstants.sdkTag, "switchContent: " + index);
        // currentIndex is updated first, so the buttons act on the new page at once.
        currentIndex = index;
        if (shouldLoad) {
            webView.loadUrl(urls[index]);
        }
        titleView.setText(titles[index]);
        // The back button is shown only on the three policy pages.
        backButton.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }
}
