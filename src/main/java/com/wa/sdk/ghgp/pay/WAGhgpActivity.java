/*
 * Runs a payment as a web page inside a WebView and hands the outcome back to the launching
 * activity as an activity result. onCreate reads the pay channel from the intent, builds a
 * key-sorted parameter map plus an MD5 signature over a fixed concatenation of values, and POSTs
 * both to the SDK pay endpoint. PayWebViewClient then reads each finished page URL for success,
 * failure or cancel markers, sets payResult, and posts a delayed message that closes the activity.
 * The back key, the back and close buttons and the exit dialog end the flow too, and every exit
 * goes through finishWithResult.
 */
package com.wa.sdk.ghgp.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.ghgp.LogTag;
import com.wa.sdk.ghgp.PayLogger;
import com.wa.sdk.ghgp.R;
import com.wa.sdk.ghgp.SdkVersion;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.utils.WAUiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 支付Activity
 *
 */
public class WAGhgpActivity extends BaseActivity {

    /** 跳转过来时传递的支付渠道 */
    private WASdkPayChannel payChannel;

    /** Web 控件 */
    private WebView webView = null;

    /** 进度条 */
    private ProgressBar progressBar;

    /** 支付结果 */
    private WAPurchaseResult payResult = null;

    /**
     * Localized texts set on payResult; loadMessages must fill them before any path that can fail,
     * because the missing-channel branch already uses errorMessage.
     */
    private String successMessage;
    private String cancelMessage;
    private String errorMessage;

    /** 得到支付结果 5000 毫秒之后关闭支付Activity*/
    private final int resultDelayMillis = 5000;
    /**
     * Only message code resultHandler acts on; every success, failure, cancel and SSL branch posts
     * it with resultDelayMillis, so the result page stays visible for 5 seconds before the
     * activity closes.
     */
    private final int messageWhatDone = 1;

    /** 关闭支付Activity Handler */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This always finishes with RESULT_OK, so the caller tells the outcome apart by
            // payResult's code: 200 success, 400 error, -100 cancel.
            switch (msg.what) {
                case messageWhatDone:
                    finishWithResult(Activity.RESULT_OK);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only forwards to the base class; external apps opened with request code 256 in
     * shouldOverrideUrlLoading produce no handling here.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 后退键响应事件
     */
    public void onBackClick(View view) {
        // webView stays null when onCreate stopped before initViews, so the button then does
        // nothing.
        if (webView != null) {
            // 如果有历史网页，并且当前不是支付跳转后的第一页，返回到前一页，否则弹出退出确认
            if (webView.canGoBack() && !isLastUrl()) {
                webView.goBack();
            } else {
                showExitConfirm();
            }
        }
    }

    /**
     * 关闭键响应事件
     */
    public void onCloseClick(View view) {
        // Always asks for confirmation, even when the page has history to go back to.
        showExitConfirm();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        WAUiUtils.enableEdge2Edge(this);
        super.onCreate(savedInstanceState);

        // Created before anything else because the failure branches below and finishWithResult all
        // write into it.
        payResult = new WAPurchaseResult();

        setContentView(R.layout.wa_ghgp_activity);
        // Must run before hasPayChannel, since its failure branch copies errorMessage into the
        // result.
        loadMessages();
        if (!hasPayChannel()) {
            // 400 is the error code used throughout; with no channel there is nothing to load, so
            // the activity closes at once with RESULT_CANCELED.
            payResult.setCode(400);
            payResult.setMessage(errorMessage);
            finishWithResult(Activity.RESULT_CANCELED);
            return;
        }
        initViews();

        // A null or empty extInfo is stored and sent as "", both here and in the signature below,
        // so all three stay consistent.
        String extInfo = payChannel.getExtInfo();
        payResult.setWAProductId(payChannel.getWaProductId());
        payResult.setExtInfo(StringUtil.isEmpty(extInfo) ? "" : extInfo);
        payResult.setPlatform(payChannel.getChannelName());
        payResult.setVirtualCoinAmount(payChannel.getGameCurrencyAmount());
        payResult.setSku(payChannel.getChannelProductId());

        // 使用 h5 网页支付
        String cpsChannel = WASdkProperties.getInstance().getChannel();
        String nickName = WASdkProperties.getInstance().getGameUserNickname();
        String puserName = WASdkProperties.getInstance().getPlatformUserName();
        String extra = null;

        // TreeMap keeps keys in alphabetical order, so iterating it yields appId, channel,
        // clientId and so on regardless of the order of the put calls.
        Map<String, Object> postParams = new TreeMap<String, Object>();
        postParams.put("sdkVer", SdkVersion.VERSION);
        postParams.put("sdkType", "android");
        postParams.put("runPlatform", "android");
        postParams.put("gamePlatform", "android");
        postParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
        postParams.put("channel", payChannel.getChannelName());
        postParams.put("productId", payChannel.getWaProductId());
        postParams.put("userId", WASdkProperties.getInstance().getUserId());
        postParams.put("serverId", WASdkProperties.getInstance().getServerId());
        postParams.put("gameUserId", WASdkProperties.getInstance().getGameUserId());
        postParams.put("nickName", nickName);
        postParams.put("puserName", puserName);
        postParams.put("os", WASdkProperties.getInstance().getOS());
        postParams.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        postParams.put("clientId", WASdkProperties.getInstance().getClientId());
        // cpsChannel is sent only when non-empty; the signature appends it under the same
        // condition, and the two checks must stay in step or the signature will not match the sent
        // fields.
        if (!StringUtil.isEmpty(cpsChannel)) {
            postParams.put("cpsChannel", cpsChannel);
        }
        // The parameter carries the URL-encoded collection info, while the signature at the end of
        // the string uses the raw value; if encoding throws, the parameter is put as null.
        String enCollectionInfo = null;
        try {
            enCollectionInfo = URLEncoder.encode(WASdkProperties.getInstance().getCollectionInfo(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(LogTag.TAG, "WAGhgpActivity--Error happen when encode collectionInfo");
        }
        postParams.put("collectionInfo", enCollectionInfo);

        JSONObject extraJson = new JSONObject();
        if (!StringUtil.isEmpty(extra)) {
            postParams.put("extra", extra);
        }

        // Signature input is every value joined with no separators, in a fixed order that is not
        // the key order: appId, appKey, channel, clientId, extInfo, productId, sdkVer, "android",
        // os, "androidandroid", serverId, gameUserId, puserName, userId, then cpsChannel if
        // present and collectionInfo. The app key is never sent as a parameter and only enters
        // through this hash, and nickName is sent but not signed. Adding or reordering a signed
        // field means changing this chain at the same position.
        StringBuilder sb = new StringBuilder();
        sb.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(payChannel.getChannelName())
                .append(WASdkProperties.getInstance().getClientId())
                .append(StringUtil.isEmpty(extInfo) ? "" : extInfo)
                .append(payChannel.getWaProductId())
                .append(SdkVersion.VERSION)
                .append("android")
                .append(WASdkProperties.getInstance().getOS())
                .append("androidandroid")
                .append(WASdkProperties.getInstance().getServerId())
                .append(WASdkProperties.getInstance().getGameUserId())
                .append(puserName)
                .append(WASdkProperties.getInstance().getUserId());

        // 当没有CPS渠道时，不拼接该值
        if (!StringUtil.isEmpty(cpsChannel)) {
            sb.append(cpsChannel);
        }

        sb.append(WASdkProperties.getInstance().getCollectionInfo());

        if (!StringUtil.isEmpty(extra)) {
            sb.append(extra);
        }
        try {
            // Sent as osign, the hex MD5 of the joined string; if MD5 is unavailable the payment
            // ends as an error before anything is loaded.
            postParams.put("osign", WAUtil.getMD5Hex(sb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTag.TAG, "WAGhgpActivity--sign error when do payment:" + LogUtil.getStackTrace(e));
            payResult.setCode(400);
            payResult.setMessage(errorMessage);
            finishWithResult(Activity.RESULT_CANCELED);
            return ;
        }

        try {
            // The encoded string becomes the POST body through getBytes, which uses the platform
            // default charset.
            String sdkRequestParams = HttpRequest.getParamsString(postParams, false, false);
            String payRequestUrl = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/do_pay.do";
            String message = "Load url:" + payRequestUrl + "\nRequest params:" + sdkRequestParams;
            LogUtil.d(LogTag.TAG, message);
            // postUrl returns immediately; the outcome only arrives later through the
            // PayWebViewClient callbacks.
            webView.postUrl(payRequestUrl, sdkRequestParams.getBytes());

            PayLogger.payLog(payChannel.getChannelName(), "Purchase", message);

            // The initiated-payment event is tracked only after the POST was issued, with the
            // channel name as paymentType.
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("paymentType", payChannel.getChannelName());
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_payment")
                    .setDefaultEventValues(parameters)
                    .build();
            event.track(this);
        } catch (UnsupportedEncodingException e) {
            // Reached when building the parameter string throws; the payment closes as an error
            // and is also logged as canceled.
            LogUtil.e(LogTag.TAG, "WAGhgpActivity--construct parameter error when do payment:" + LogUtil.getStackTrace(e));
            payResult.setCode(400);
            payResult.setMessage(errorMessage);
            finishWithResult(Activity.RESULT_CANCELED);
            PayLogger.payLog(payChannel.getChannelName(), "Purchase result",
                    "Pay canceled!\n" + payChannel.toString());
        }
    }

    @Override protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and the field cleared, so the null
        // checks in the back handlers skip it afterwards.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike onBackClick, the hardware back key skips the isLastUrl check and goes back
        // whenever history exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                /*
                如果有历史网页，则返回到前一页
                 */
                webView.goBack();
            } else {
                showExitConfirm();
            }
        }
        // Returns true for every key code, so no key reaches the default handling while this
        // activity is shown.
        return true;
    }

    private void loadMessages() {
        successMessage = getString(R.string.wa_sdk_ghgp_payui_succ);
        cancelMessage = getString(R.string.wa_sdk_ghgp_payui_cancel);
        errorMessage = getString(R.string.wa_sdk_ghgp_payui_error);
    }
    /**
     * 初始化控件
     */
    private void initViews() {
        // 初始化webview组件
        webView = findViewById(R.id.wv_pay_webview);
        configureWebView(webView);

        progressBar = findViewById(R.id.pb_pay_progress);
        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);

        // 设置为全屏
        WAUiUtils.setInsetsFullScreen(getWindow(), (left, top, right, bottom) -> {
            // A top inset pushes the title bar down by that margin; with only side insets, the
            // title bar and the WebView get horizontal padding instead. The cast requires the
            // title bar's parent to be a LinearLayout in the layout.
            if (top > 0) {
                // 如果是全面屏，topMargin 设为顶部 inset
                RelativeLayout titleBar = findViewById(R.id.wa_sdk_titlebar);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
                layoutParams.topMargin = top;
                titleBar.setLayoutParams(layoutParams);
            } else if (left > 0 || right > 0) {
                RelativeLayout titleBar = findViewById(R.id.wa_sdk_titlebar);
                titleBar.setPadding(left, 0, right, 0);
                webView.setPadding(left, 0, right, 0);
            }
        });
    }

    /**
     * 判断当前网页是否跳转网页
     */
    private boolean isLastUrl(){
        // True only when the history holds exactly two entries and the first is the pay POST, i.e.
        // the current page is the first one reached from it. Example: history [do_pay.do, gateway
        // page] gives true, so onBackClick shows the exit dialog instead of going back.
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        boolean isLinkUrl = webBackForwardList.getSize() == 2
                && webBackForwardList.getItemAtIndex(0).getUrl().contains("/v9/pay/do_pay.do");
        LogUtil.d(LogTag.TAG, "isLastUrl: size:" + webBackForwardList.getSize()
                + ", contain:" + webBackForwardList.getItemAtIndex(0).getUrl().contains("/v9/pay/do_pay.do"));
        return isLinkUrl;
    }
    /**
     * 对话框
     */
    private void showExitConfirm() {
        // Confirming ends the payment as a user cancel (-100, RESULT_CANCELED); the negative
        // button only dismisses the dialog and the page stays open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.wa_sdk_ghgp_notice)
                .setMessage(R.string.wa_sdk_ghgp_confirm_exit)
                .setPositiveButton(R.string.wa_sdk_ghgp_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payResult.setCode(-100);
                        payResult.setMessage(cancelMessage);
                        finishWithResult(Activity.RESULT_CANCELED);
                        PayLogger.payLog(payChannel.getChannelName(), "Purchase result",
                                "Pay canceled!\n" + payChannel.toString());
                    }
                }).setNegativeButton(R.string.wa_sdk_ghgp_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        }).show();
    }

    /**
     * Sets the payChannel field as a side effect; onCreate relies on this call before any use of
     * payChannel.
     */
    private boolean hasPayChannel() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // The launcher must put the channel as a Serializable extra under "payChannel".
        payChannel = (WASdkPayChannel)intent.getSerializableExtra("payChannel");
        if (payChannel == null) {
            return false;
        }
        return true;
    }

    /**
     * Shared by the main WebView and each popup window, so both get the same settings and clients.
     */
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        // Together with the automatic window opening below, this lets pages open new windows,
        // which arrive in PayChromeClient.onCreateWindow.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new PayChromeClient());
        webView.setWebViewClient(new PayWebViewClient());
        // Downloads are not saved here; the URL is handed to any app that can view it, and a
        // failure shows a toast instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    LogUtil.e(LogTag.TAG, "Download file failed: " + url + "\n" + LogUtil.getStackTrace(e));
                    ToastUtils.showShortToast(R.string.wa_sdk_ghgp_download_file_failed);
                }
            }
        });
    }

    /**
     * Copies the product fields from payChannel again before returning; here extInfo is stored as
     * given, possibly null, unlike the "" that onCreate writes. With no channel, only code and
     * message reach the caller.
     */
    private void finishWithResult(int resultCode){
        Intent data = new Intent();
        if (payChannel != null) {
            payResult.setWAProductId(payChannel.getWaProductId());
            payResult.setSku(payChannel.getChannelProductId());
            payResult.setExtInfo(payChannel.getExtInfo());
            payResult.setPlatform(payChannel.getChannelName());
        }
        Bundle bundle = new Bundle();
        // The caller reads the result from the "payUIResult" parcelable extra.
        bundle.putParcelable("payUIResult", payResult);
        data.putExtras(bundle);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Holds only the latest popup; a second onCreateWindow replaces the reference to the earlier
     * one.
     */
    private class PayChromeClient extends WebChromeClient {
        private WebView popupWebView = null;

        @Override
        public void onCloseWindow(WebView window) {
            // Hides the popup and removes it from the WebView whose window is being closed.
            if (popupWebView != null) {
                popupWebView.setVisibility(View.GONE);
                window.removeView(popupWebView);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup is configured like the main view and added as a child of the opener;
            // setWebView must come before sendToTarget so the new window is bound to it.
            popupWebView = new WebView(WAGhgpActivity.this);
            configureWebView(popupWebView);
            view.addView(popupWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * 更新进度条
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden once progress reaches 100 and shown again for every new load below
            // that.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PayWebViewClient extends WebViewClient {

        private boolean loadFinished = false;

        /**
         * 加载完成回调
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The outcome is read from substrings of the finished URL. For ALIPAY_WEB, success
            // needs both success.do and the return-method marker, and failure or cancel URLs are
            // not matched. For other channels the checks run in order success.do, failure.do,
            // cancel.do, so a URL containing several markers takes the first. Each match posts
            // another delayed close, and the first one to fire finishes the activity.
            LogUtil.v(LogTag.TAG, "WAGhgpActivity--load finish url:" + url);
            if (!StringUtil.isEmpty(url)) {
                if (payChannel.getChannelName().equals("ALIPAY_WEB")) {
                    if (url.contains("success.do") && url.contains("method=alipay.trade.wap.pay.return")) {
                        payResult.setCode(200);
                        payResult.setMessage(successMessage);
                        resultHandler.sendEmptyMessageDelayed(messageWhatDone, resultDelayMillis);
                        PayLogger.payLog(payChannel.getChannelName(), "Purchase result",
                                "Pay canceled!\n" + payChannel.toString());
                    }
                } else {
                    if (url.contains("success.do")) {
                        payResult.setCode(200);
                        payResult.setMessage(successMessage);
                        resultHandler.sendEmptyMessageDelayed(messageWhatDone, resultDelayMillis);
                        PayLogger.payLog(payChannel.getChannelName(), "Purchase result",
                                "Pay canceled!\n" + payChannel.toString());
                    } else if (url.contains("failure.do")) {
                        payResult.setCode(400);
                        payResult.setMessage(errorMessage);
                        resultHandler.sendEmptyMessageDelayed(messageWhatDone, resultDelayMillis);
                        PayLogger.payLog(payChannel.getChannelName(), "Purchase result",
                                "Pay failed!\n" + payChannel.toString());
                    } else if (url.contains("cancel.do")) {
                        payResult.setCode(-100);
                        payResult.setMessage(cancelMessage);
                        resultHandler.sendEmptyMessageDelayed(messageWhatDone, resultDelayMillis);
                        PayLogger.payLog(payChannel.getChannelName(), "Purchase result",
                                "Pay canceled!\n" + payChannel.toString());
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only logs; payResult and the open activity are left unchanged, so the user must
            // leave through back or close.
            super.onReceivedError(view, request, error);
            PayLogger.payLog(payChannel.getChannelName(), "Purchase",
                    "Pay error, open url failed: " + (error == null ? "" : error.getDescription()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // 这里是支付失败回调
            PayLogger.payLog(payChannel.getChannelName(), "Purchase result", "Pay error-SSL Error：证书错误！\n" + error.toString());
            LogUtil.e(LogTag.TAG, "Web Pay SSL Error：证书错误！\n" + error.toString());
            // Cancelling stops the page load; the payment then counts as an error and the activity
            // closes after the usual delay.
            handler.cancel();
            payResult.setCode(400);
            payResult.setMessage(errorMessage);
            resultHandler.sendEmptyMessageDelayed(messageWhatDone, resultDelayMillis);
        }

        /**
         * 处理WebView中的跳转，参数url表示要打开的Url地址
         * 返回true表示已由本方法处理，返回false则由WebView自行加载该url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivityIfNeeded(intent, -1);
                } catch (URISyntaxException e) {
                    LogUtil.e(LogTag.TAG, "WAGhgpActivity--" + LogUtil.getStackTrace(e));
                }
            } else {
                Uri uri = Uri.parse(url);
                // 判断能否使用默认浏览器打开，如http，https协议，否则调用其他应用打开app
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    try {
                        startActivityForResult(intent, 256);
                    } catch (Exception e) {
                        LogUtil.e(LogTag.TAG, "Open uri error: \n" + LogUtil.getStackTrace(e));
                        String scheme = uri.getScheme();
                        if (scheme != null) {
                            switch (scheme) {
                                // When no app handles the alipays scheme, the toast reports that
                                // its client is not installed; for other schemes the failure is
                                // only logged.
                                case "alipays":
                                    // 说明未安装支付宝客户端
                                    ToastUtils.showShortToast(R.string.wa_sdk_ghgp_alipay_not_install);
                                    break;
                            }
                        }
                    }
                    return true;
                }
                // URLs with this gateway prefix return false so the WebView loads them itself;
                // every other http or https URL is loaded through view.loadUrl and reported as
                // handled.
                if (url.startsWith("https://wappaygw.alipay.com")) { // 支付宝支付会用到
                    return false;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older-API variant of the error callback; like the newer one it only logs and leaves
            // the result unchanged.
            super.onReceivedError(view, errorCode, description, failingUrl);
            PayLogger.payLog(payChannel.getChannelName(), "Purchase", "Pay error, open url failed: " + description);
        }

    }
}
