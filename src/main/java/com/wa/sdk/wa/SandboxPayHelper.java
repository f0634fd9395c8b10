/*
 * Runs a sandbox purchase against the SDK server. startSandboxPay gathers app, user and device
 * values from WASdkProperties into a parameter map and signs them with an MD5 over a fixed
 * concatenation that includes the app key. It then posts the map as a query string on the
 * networkIO executor. The response body is scanned for known markers, and the outcome goes to the
 * callback, which runs on that executor's thread rather than the caller's.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.WAAppExecutors;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.track.model.WAEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SandboxPayHelper {

    public static void startSandboxPay(final Context context, WASdkPayChannel productChannel, String extInfo, WACallback<WAPurchaseResult> callback) {
        LogUtil.d(SdkConstants.sdkTag,"start call sandbox pay ...");
        final WASdkProperties properties = WASdkProperties.getInstance();
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sdkVer", WASdkVersion.SDK_VER);
        paramsMap.put("sdkType", "android");
        paramsMap.put("runPlatform", "android");
        paramsMap.put("gamePlatform", "android");
        paramsMap.put("appId", properties.getSdkAppId());
        paramsMap.put("channel", "WA_SANDBOX");
        paramsMap.put("productId", productChannel.getWaProductId());
        paramsMap.put("userId", properties.getUserId());
        paramsMap.put("serverId", properties.getServerId());
        paramsMap.put("gameUserId", properties.getGameUserId());
        paramsMap.put("nickName", properties.getGameUserNickname());
        paramsMap.put("puserName", properties.getPlatformUserName());
        paramsMap.put("os", properties.getOS());
        // An empty or null extInfo is sent and signed as an empty string, and the purchase result
        // carries the same value.
        paramsMap.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        paramsMap.put("clientId", properties.getClientId());
        String channel = properties.getChannel();
        // cpsChannel is sent only when a channel is set, and the signature string appends it under
        // the same condition.
        if (!StringUtil.isEmpty(channel)) {
            paramsMap.put("cpsChannel", channel);
        }
        String collectionInfo = null;
        try {
            // collectionInfo is URL-encoded for the parameter map, while the signature below
            // appends the raw, unencoded value.
            collectionInfo = URLEncoder.encode(properties.getCollectionInfo(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(SdkConstants.sdkTag, "Error happen when encode collectionInfo");
        }
        paramsMap.put("collectionInfo", collectionInfo);
        new JSONObject();
        String jsonExtra = null;
        if(!StringUtil.isEmpty(jsonExtra)) {
            paramsMap.put("extra", jsonExtra);
        }

        // The signature input is built in a fixed order from app id, app key, the literal
        // WA_SANDBOX, client id, extInfo, product id, SDK version, the android literals around the
        // OS, server id, game user id, platform user name and user id, then the optional channel
        // and collectionInfo. Changing any value or the order changes osign. The app key is hashed
        // but is not itself sent.
        StringBuilder builder = new StringBuilder();
        builder.append(properties.getSdkAppId())
                .append(properties.getSdkAppKey())
                .append("WA_SANDBOX")
                .append(properties.getClientId())
                .append(StringUtil.isEmpty(extInfo) ? "" : extInfo)
                .append(productChannel.getWaProductId())
                .append(WASdkVersion.SDK_VER)
                .append("android")
                .append(properties.getOS())
                .append("android").append("android")
                .append(properties.getServerId())
                .append(properties.getGameUserId())
                .append(properties.getPlatformUserName())
                .append(properties.getUserId());
        if(!StringUtil.isEmpty(channel)) {
            builder.append(channel);
        }
        builder.append(properties.getCollectionInfo());
        if(!StringUtil.isEmpty(jsonExtra)) {
            builder.append(jsonExtra);
        }
        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(builder.toString());
            paramsMap.put("osign", osign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "sign error when do payment:"+ LogUtil.getStackTrace(e));
            return;
        }
        // Product id, extInfo, platform, coin amount and sku are filled now; the networkIO task
        // only sets code and message on this object.
        final WAPurchaseResult purResult = new WAPurchaseResult();
        purResult.setWAProductId(productChannel.getWaProductId());
        purResult.setExtInfo(StringUtil.isEmpty(extInfo) ? "" : extInfo);
        purResult.setPlatform("WA_SANDBOX");
        purResult.setVirtualCoinAmount(productChannel.getGameCurrencyAmount());
        purResult.setSku(productChannel.getChannelProductId());
        WAAppExecutors.getInstance().networkIO().execute(() -> {
            String baseUrl = properties.getSdkRequestBaseUrl();
            String requestUrl = baseUrl + "/v9/pay/do_pay.do";
            try {
                String paramsString = HttpRequest.getParamsString(paramsMap, false, false);
                HttpResult<String> response = HttpRequest.httpPostRequest(SdkConstants.sdkTag, requestUrl + "?" + paramsString, null);
                String msgStr = response.getResponseData();
                int rspCode = response.getResponseCode();
                String rspMsg = response.getResponseMessage();
                // Both 200 and 302 count as a reply to inspect, and the body text decides the
                // outcome.
                if (200 == rspCode || 302 == rspCode) {
                    if (!TextUtils.isEmpty(msgStr)) {
                        // A body containing continue_to_game or success.do counts as success with
                        // code 200. It returns before the onError call at the end.
                        if (msgStr.contains("continue_to_game") || msgStr.contains("success.do")) {
                            purResult.setCode(200);
                            purResult.setMessage("Payment Successful.");
                            if(callback != null) callback.onSuccess(purResult.getCode(), purResult.getMessage(), purResult);
                            return;
                        }
                        else if(msgStr.contains("payment_failed") || msgStr.contains("failure.do")) {
                            purResult.setCode(400);
                            purResult.setMessage("Payment Failed.");
                        }
                        else {
                            // A non-empty body with neither success nor failure markers is
                            // reported as code -1.
                            purResult.setCode(-1);
                            purResult.setMessage("Payment Failed: Unknown Error");
                        }
                    } else {
                        purResult.setCode(400);
                        purResult.setMessage("Payment Failure. Response data is empty." + msgStr);
                    }
                }else {
                    purResult.setCode(400);
                    purResult.setMessage("Payment Failure. Http error (" + rspCode + ") :" + rspMsg);
                }
            } catch (IOException e) {
                // IOException maps to -402; any other exception, including one from building the
                // query string, maps to 400.
                purResult.setCode(-402);
                purResult.setMessage("Payment Failure. Network error:" + e.getMessage());
                LogUtil.e(SdkConstants.sdkTag, requestUrl + " IOException:" + LogUtil.getStackTrace(e));
            }catch (Exception e2){
                purResult.setCode(400);
                purResult.setMessage("Payment Failure. Exception:" + e2);
                LogUtil.e(SdkConstants.sdkTag, requestUrl + " http exception:" + LogUtil.getStackTrace(e2));
            }
            // Every path that did not return on success ends here, so onError gets one call with
            // the code set above and a null throwable.
            if(callback != null) callback.onError(purResult.getCode(), purResult.getMessage(), purResult, null);
        });
        // Tracked on the calling thread right after the task is queued, so the event fires before
        // the server replies, whatever the outcome.
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment")
                .addDefaultEventValue("paymentType", "WA_SANDBOX")
                .build().track(context);
    }
}
