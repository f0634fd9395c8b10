/*
 * Runs a POST to the SDK server off the main thread with AsyncTask and reports the outcome through
 * a WACallback. doInBackground prefixes the configured base URL to the relative path and sends the
 * parameters through HttpRequest.httpPostRequest. It then maps the JSON body's code and msg
 * fields, or a network or parse failure, into a WAResult. onPostExecute calls onSuccess only when
 * that code is 200. The static getRequestParams helpers build a parameter map suited to the
 * constructor, adding common device fields and an MD5 osign signature.
 */
package com.wa.sdk.common.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求任务。
 */

public class HttpTask extends AsyncTask<String, Void, WAResult<JSONObject>> {
    /**
     * Log tag for every request from this task. It is passed to HttpRequest so that its logs use
     * the same tag.
     */
    private final String mTag = "WA_INTERFACE_4.6.0";
    private final String mUrl;
    private final HashMap<String, Object> mRequestParams;
    private final WACallback<WAResult<JSONObject>> mCallback;

    /**
     * url is a path relative to the SDK base URL and is joined in doInBackground. params are
     * posted as given.
     */
    public HttpTask(String url, HashMap<String, Object> params, WACallback<WAResult<JSONObject>> callback) {
        mUrl = url;
        mRequestParams = params;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected WAResult<JSONObject> doInBackground(String... strings) {
        WAResult<JSONObject> result = new WAResult<>();
        // The base URL is read when the task executes, not when it is constructed. The varargs
        // passed to execute are not used.
        final String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + mUrl;
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(mTag, url, mRequestParams);
            String responseStr = httpResult.getResponseData();
            // Success needs both HTTP 200 and code 200 in the JSON body. optInt returns 0 when
            // code is missing, so such a body is reported as an error.
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject object = new JSONObject(responseStr);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                result.setCode(code);
                if (200 == code) {
                    result.setMessage(TextUtils.isEmpty(msg) ? "Get data success" : msg);
                    result.setData(object);
                } else {
                    result.setMessage(TextUtils.isEmpty(msg) ? "Http request error: " + code : msg);
                }
            } else {
                // Non-200 responses still carry the error body from HttpRequest. An empty or
                // non-JSON body throws JSONException and yields 500 "Server error".
                JSONObject object = new JSONObject(responseStr);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                result.setCode(code);
                result.setMessage(TextUtils.isEmpty(msg) ? "request error: " + code : msg);
            }
        } catch (IOException e) {
            // -402 marks a network failure, kept apart from any HTTP status.
            result.setCode(-402);
            result.setMessage("Network error");
            LogUtil.e(mTag, url + " IOException:" + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            result.setCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
            result.setMessage("Server error");
            LogUtil.e(mTag, url + " JSONException:" + LogUtil.getStackTrace(e));
        } catch (Exception e) {
            // Any other exception, such as a runtime one, is reported as 400 with its text as the
            // message.
            result.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
            result.setMessage(e.toString());
            LogUtil.e(mTag, url + " http exception:" + LogUtil.getStackTrace(e));
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    protected void onPostExecute(WAResult<JSONObject> result) {
        // Runs on the main thread. A result code of 200 goes to onSuccess with the whole WAResult,
        // whose data is the parsed JSON. Other codes go to onError with the same result.
        if (mCallback != null) {
            if (isCancelled()) {
                mCallback.onCancel();
            } else {
                if (result == null) {
                    mCallback.onError(HttpURLConnection.HTTP_BAD_REQUEST, "Http request error, result is null.", null, null);
                } else {
                    if (result.getCode() == 200) {
                        mCallback.onSuccess(result.getCode(), result.getMessage(), result);
                    } else {
                        mCallback.onError(result.getCode(), result.getMessage(), result, null);
                    }
                }
            }
        }
    }

    /**
     * 获取请求参数。
     *
     * @param params： 请求参数
     * @return 带公共参数和签名的请求参数
     */
    public static HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params) {
        return getRequestParams(params, 0);
    }

    /**
     * 获取请求参数。
     *
     * @param params:  请求参数
     * @param signWay: 默认0：签名顺序：appid,appkey,sdkVer,sdkType,os,runPlatform,gamePlatform,clientId,value...
     *                 1：appid,appkey,sdkVer,sdkType,clientId,os,runPlatform,gamePlatform,value...
     *                 2：appid,appkey,sdkVer,sdkType,os,runPlatform,gamePlatform,value...（不含clientId）
     * @return 带公共参数和签名的请求参数
     */
    public static HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> params, int signWay) {
        // All five values come from WASdkProperties at call time, so they reflect its current
        // state.
        String sdkVer = getSdkVersion();
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String appKey = WASdkProperties.getInstance().getSdkAppKey();
        HashMap<String, Object> data = new HashMap<>();
        // Common fields. sdkType, runPlatform and gamePlatform are always the literal "android".
        data.put("sdkVer", sdkVer);
        data.put("sdkType", "android");
        data.put("os", os);
        data.put("runPlatform", "android");
        data.put("gamePlatform", "android");
        // With signWay 2, clientId is left out of both the map and the signature. Any other
        // signWay, including values above 2, puts it in the map.
        if (signWay != 2) {
            data.put("clientId", clientId);
        }
        data.put("appId", appId);
        if (params != null) {
            // putAll runs after the common fields, so a caller key with the same name, such as os,
            // replaces the common value in the map. The signature still uses the common value.
            data.putAll(params);
        }
        // appKey is used only in the signature and is never put in the map. The order depends on
        // signWay, and a value other than 0, 1 or 2 adds no prefix. Example: signWay 2 with appId
        // "A", appKey "K", sdkVer "1", os "O" and params {x=5} gives "AK1androidOandroidandroid5".
        StringBuilder sb = new StringBuilder();
        if (signWay == 0) {
            sb.append(appId);
            sb.append(appKey);
            sb.append(sdkVer);
            sb.append("android");
            sb.append(os);
            sb.append("android");
            sb.append("android");
            sb.append(clientId);
        } else if (signWay == 1) {
            sb.append(appId);
            sb.append(appKey);
            sb.append(sdkVer);
            sb.append("android");
            sb.append(clientId);
            sb.append(os);
            sb.append("android");
            sb.append("android");
        } else if (signWay == 2) {
            sb.append(appId);
            sb.append(appKey);
            sb.append(sdkVer);
            sb.append("android");
            sb.append(os);
            sb.append("android");
            sb.append("android");
        }
        if (params != null) {
            // Values are appended in the iteration order of params, which for a LinkedHashMap is
            // insertion order, so callers set the signed order by how they fill it. Null values
            // append "null".
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(entry.getValue());
            }
        }
        try {
            // The MD5 hex of the string becomes osign. If MD5 is unavailable, osign is left out
            // and the map is still returned.
            data.put("osign", WAUtil.getMD5Hex(sb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("WA_INTERFACE_4.6.0", "HttpTask osign error:" + LogUtil.getStackTrace(e));
        }
        return data;
    }

    /**
     * Reads the public static SDK_VER field by class name through reflection, so this code needs
     * no compile-time reference to that class. Returns an empty string when the class or field is
     * absent or inaccessible.
     */
    private static String getSdkVersion() {
        String result = "";
        try {
            Class<?> clazz = Class.forName("com.wa.sdk.wa.WASdkVersion");
            Field field = clazz.getField("SDK_VER");
            result = (String) field.get(null);
            LogUtil.v("WA_INTERFACE_4.6.0", "HttpTask 反射 sdk ver:" + result);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e("WA_INTERFACE_4.6.0", "反射获取sdkVer失败：" + LogUtil.getStackTrace(e));
        }
        return result;
    }

}
