/*
 * Runs a web checkout inside a WebView. It reads a WASdkPayChannel from the "payChannel" intent
 * extra and builds sorted request parameters. It signs them with an MD5 "osign" over a fixed
 * concatenation that includes the app key, then POSTs them to the SDK base URL plus
 * /v9/pay/do_pay.do. The purchaseResult object is filled as the flow goes. finishWithResult
 * returns it under "payUIResult" on every exit shown here: missing channel, signing or encoding
 * failure, and user-confirmed exit. Back navigation walks the WebView history and ends at an exit
 * confirmation.
 */
package com.wa.sdk.webpay.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.webpay.R;
import com.wa.sdk.webpay.WebPayLog;
import com.wa.sdk.webpay.WebPayVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class WebPayActivity extends Activity {

	final private int timeoutMillis = 5000;
	final private int REQ_SETTINGS = 1;

	private WebView webView = null;
	WASdkPayChannel payChannel;
	ProgressBar progressBar;

    /**
     * Created first in onCreate, so every early exit has a result object to return.
     */
    WAPurchaseResult purchaseResult = null;

	Handler handler = new WebPayHandler(this);

	String successText;
	String cancelText;
	String errorText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Goes back only when history allows it and isOnPayPage is false. Otherwise, such as right
	 * after the do_pay page loaded one further page, it asks to exit.
	 */
	public void onBackClick(View v) {
		if (webView != null) {
			if (webView.canGoBack() && !isOnPayPage()) {
				webView.goBack();
			} else {
				showExitConfirm();
			}
		}
	}

	public void onCloseClick(View v) {
		showExitConfirm();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        purchaseResult = new WAPurchaseResult();

		// setup Activity
		setContentView(R.layout.wa_web_pay_activity_webview);
		// Must run before readPayChannel, because its failure path uses errorText.
		loadStringResources();

		// parse the pay channel
		if (!readPayChannel()) {
			// Returning here skips bindViews, so webView stays null and the back handlers do
			// nothing.
			purchaseResult.setCode(400);
			purchaseResult.setMessage(errorText);
			finishWithResult(Activity.RESULT_CANCELED);
			return;
		}

		// bind views
		bindViews();

		String collectionInfo;
		String nickName;
		String extInfo = payChannel.getExtInfo();
        String pUserName;

        // extInfo is normalized from null or empty to "" both here and in the request parameters.
        purchaseResult.setWAProductId(payChannel.getWaProductId());
        purchaseResult.setExtInfo(StringUtil.isEmpty(extInfo) ? "" : extInfo);
        purchaseResult.setPlatform(payChannel.getChannelName());
        purchaseResult.setVirtualCoinAmount(payChannel.getGameCurrencyAmount());
        purchaseResult.setSku(payChannel.getChannelProductId());

		String cpsChannel = WASdkProperties.getInstance().getChannel();
		nickName = WASdkProperties.getInstance().getGameUserNickname();
		pUserName = WASdkProperties.getInstance().getPlatformUserName();

		//
		// construct build HTTP request parameters
		//
		SortedMap<String, Object> params = new TreeMap<>();

        params.put("sdkVer", WebPayVersion.sdkVersion);
        params.put("sdkType", "android");
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");

        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("channel", payChannel.getChannelName());
        params.put("productId", payChannel.getWaProductId());

        params.put("userId", WASdkProperties.getInstance().getUserId());
        params.put("serverId", WASdkProperties.getInstance().getServerId());
        params.put("gameUserId", WASdkProperties.getInstance().getGameUserId());
        params.put("nickName", nickName);
        params.put("puserName", pUserName);
        params.put("os", WASdkProperties.getInstance().getOS());

        params.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        params.put("clientId", WASdkProperties.getInstance().getClientId());

        // cpsChannel is added to the parameters and to the signature source under the same
        // non-empty check, so the two stay in step.
        if (!StringUtil.isEmpty(cpsChannel)) {
            params.put("cpsChannel", cpsChannel);
        }

        // The parameter gets the UTF-8 URL-encoded collection info, while the signature source
        // takes the raw value. If encoding fails, the parameter is null.
        try {
            collectionInfo = URLEncoder.encode(WASdkProperties.getInstance().getCollectionInfo(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(WebPayLog.tag, "WebPayActivity--Error happen when encode collectionInfo");
            collectionInfo = null;
        }
        params.put("collectionInfo", collectionInfo);

        JSONObject payload = new JSONObject();
        String extra = null;
        if (!StringUtil.isEmpty(extra)) {
            params.put("extra", extra);
        }


        //
		// Build the Sign with parameters and do signature
		//
		StringBuilder paramsSB = new StringBuilder();
        // The digest covers exactly these values in this order, so reordering or adding any of
        // them changes osign. nickName is sent but not signed. The three "android" literals are
        // the same value sent as sdkType, runPlatform and gamePlatform.
        paramsSB.append(WASdkProperties.getInstance().getSdkAppId());
        paramsSB.append(WASdkProperties.getInstance().getSdkAppKey());
        paramsSB.append(payChannel.getChannelName());
        paramsSB.append(WASdkProperties.getInstance().getClientId());
        paramsSB.append(StringUtil.isEmpty(extInfo) ? "" : extInfo);
        paramsSB.append(payChannel.getWaProductId());
        paramsSB.append(WebPayVersion.sdkVersion);
        paramsSB.append("android");
        paramsSB.append(WASdkProperties.getInstance().getOS());
        paramsSB.append("android");
        paramsSB.append("android");
        paramsSB.append(WASdkProperties.getInstance().getServerId());
        paramsSB.append(WASdkProperties.getInstance().getGameUserId());
        paramsSB.append(pUserName);
        paramsSB.append(WASdkProperties.getInstance().getUserId());

		if (!StringUtil.isEmpty(cpsChannel)) {
            paramsSB.append(cpsChannel);
		}

        paramsSB.append(WASdkProperties.getInstance().getCollectionInfo());

        if (!StringUtil.isEmpty(extra)) {
            paramsSB.append(extra);
        }

		// the sign source contains the app key, so only its length is logged
		LogUtil.v(WebPayLog.tag, "WebPayActivity--osign before md5, length:" + paramsSB.length());

		try {
			// osign is the MD5 hex of the whole concatenation. If MD5 is unavailable, the activity
			// finishes cancelled with code 400 and nothing is posted.
			params.put("osign", WAUtil.getMD5Hex(paramsSB.toString()));
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(WebPayLog.tag, "WebPayActivity--sign error when do payment:" + LogUtil.getStackTrace(e));

			purchaseResult.setCode(400);
			purchaseResult.setMessage(errorText);
			finishWithResult(Activity.RESULT_CANCELED);
			return;
		}

		try {
			// Do pay
            String paramsStr = HttpRequest.getParamsString(params, false, false);
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/do_pay.do";
            String orderInfo = "Load url:" + url + "\nRequest params:" + paramsStr;
			LogUtil.d(WebPayLog.tag, orderInfo);

            // The body is the parameter string as bytes in the platform default charset, which is
            // UTF-8 on Android.
            webView.postUrl(url, paramsStr.getBytes());

            PayFlowLogger.log(payChannel.getChannelName(), "Purchase", orderInfo);

            // The initiated-payment event is tracked only after the POST has been issued, tagged
            // with the channel name.
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("paymentType", payChannel.getChannelName());
            new WAEvent.Builder()
                    .setDefaultEventName("ghw_initiated_payment")
                    .setDefaultEventValues(eventValues)
                    .build()
                    .track(this);

        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request ends the activity as cancelled with
            // 400 and logs the channel to the pay flow log.
            LogUtil.e(WebPayLog.tag, "WebPayActivity--construct parameter error when do payment:" + LogUtil.getStackTrace(e));
            purchaseResult.setCode(400);
            purchaseResult.setMessage(errorText);
            finishWithResult(Activity.RESULT_CANCELED);
            PayFlowLogger.log(payChannel.getChannelName(), "Purchase result", "Pay canceled!\n" + payChannel.toString());
		}
	}

	/**
	 * Nulls the field after destroy, so a late back or key event skips the WebView.
	 */
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike onBackClick, the hardware back key goes back whenever history allows, even from
		// the page after do_pay.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				if (webView.canGoBack()) { // 有上级页面
					webView.goBack();
				} else { // 没有上级页面, 弹出退出确认
					showExitConfirm();
				}
			}
		}

		return true;
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.wv_pay_webview);
		configureWebView(webView);

		// The bar's maximum of 100 matches the 0–100 scale of WebView load progress.
		progressBar = (ProgressBar) findViewById(R.id.pb_pay_progress);
		progressBar.setMax(100);
	}

	/**
	 * Confirming exit finishes with code -100, cancelText and RESULT_CANCELED; the negative button
	 * is handled by ExitCancelClickListener.
	 */
	private void showExitConfirm() {
		new AlertDialog.Builder(this).setTitle(R.string.wa_sdk_web_pay_notice).setMessage(R.string.wa_sdk_web_pay_confirm_exit)
				.setPositiveButton(R.string.wa_sdk_web_pay_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
                        purchaseResult.setCode(-100);
                        purchaseResult.setMessage(cancelText);
                        finishWithResult(Activity.RESULT_CANCELED);
                        PayFlowLogger.log(payChannel.getChannelName(), "Purchase result", "Pay canceled!\n" + payChannel.toString());
                    }
				}).setNegativeButton(R.string.wa_sdk_web_pay_cancel, new ExitCancelClickListener(this)).show();
	}

	/**
	 * Counts as the pay page only when history holds exactly two entries and the first URL
	 * contains the do_pay path. For example, [do_pay, gateway] gives true, while three entries
	 * give false.
	 */
	private boolean isOnPayPage() {
		WebBackForwardList historyList = webView.copyBackForwardList();
		LogUtil.d(WebPayLog.tag, "isLastUrl: size:" + historyList.getSize() + ", contain:" + historyList.getItemAtIndex(0).getUrl().contains("/v9/pay/do_pay.do"));

		return historyList.getSize() == 2 && historyList.getItemAtIndex(0).getUrl().contains("/v9/pay/do_pay.do");
	}

	/**
	 * False when there is no intent, or when the "payChannel" extra is missing or not a
	 * WASdkPayChannel.
	 */
	private boolean readPayChannel() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}

		payChannel = (WASdkPayChannel) intent.getSerializableExtra("payChannel");
		
		return payChannel != null;
	}

	private void loadStringResources() {
		successText = getString(R.string.wa_sdk_payui_succ);
		cancelText = getString(R.string.wa_sdk_payui_cancel);
		errorText = getString(R.string.wa_sdk_payui_error);
	}

	/**
	 * Ignores a null view. JavaScript, DOM storage and multiple windows are enabled, and the
	 * chrome, view and download handlers all get this activity.
	 */
	private void configureWebView(WebView wv) {
		if (wv == null) {
			return;
		}

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setSupportMultipleWindows(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);

		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		wv.setWebChromeClient(new WebPayChromeClient(WebPayActivity.this));
		wv.setWebViewClient(new WebPayViewClient(WebPayActivity.this));
		wv.setDownloadListener(new WebPayDownloadListener(WebPayActivity.this));
	}

	final void showToast(int textResId) {
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, textResId, 0).show();
	}

	/**
	 * Copies the channel's four fields into the result again when a channel exists. extInfo is
	 * taken as is here, without the "" mapping used in onCreate.
	 */
	private void finishWithResult(int resultCode) {
		Intent intent = new Intent();

        if (payChannel != null) {
            purchaseResult.setWAProductId(payChannel.getWaProductId());
            purchaseResult.setSku(payChannel.getChannelProductId());
            purchaseResult.setExtInfo(payChannel.getExtInfo());
            purchaseResult.setPlatform(payChannel.getChannelName());
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("payUIResult", purchaseResult);
        intent.putExtras(bundle);

        // setResult is called before finish, so the caller receives the code and the "payUIResult"
        // parcelable.
        setResult(resultCode, intent);
		finish();
	}
}
