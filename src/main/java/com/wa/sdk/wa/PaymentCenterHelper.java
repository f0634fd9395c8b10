/*
 * Obtains a short payment-center link from the SDK server and either returns it through a callback
 * or shows it in a full-screen dialog with a copy button. Both entry points go through
 * requestPaymentLink. It builds a key-sorted parameter map and an MD5 signature over the values in
 * a fixed order. The POST then runs on a WAExecutor task, retrying up to the attempt limit.
 * Results go back to the caller on the activity's UI thread. The dialog path requests type 2 with
 * a channel's product id, and openPaymentCenter requests type 1 with no channel.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PaymentCenterHelper {

    /**
     * Incremented on every POST attempt and not reset anywhere here. The three-attempt limit
     * therefore counts attempts across all requests made through one instance.
     */
    private int retryCount = 0;

    public void showPaymentCenterDialog(final Activity activity, WASdkPayChannel channel) {
        Dialog dialog = new Dialog(activity, R.style.WAActivityTheme);
        View contentView = View.inflate(activity, R.layout.wa_sdk_layout_payment_center_dialog, null);
        TextView tvUrl = contentView.findViewById(R.id.tv_payment_center_url);
        Button btnCopy = contentView.findViewById(R.id.btn_copy_payment_center_url);
        ImageButton ibtnClose = contentView.findViewById(R.id.ibtn_payment_center_close);

        // The copy button stays disabled and greyed until the link arrives in handleLinkSuccess.
        btnCopy.setEnabled(false);
        btnCopy.setBackgroundResource(R.color.wa_sdk_user_manager_btn_disable_color);

        btnCopy.setOnClickListener(v -> copyToClipboard(tvUrl.getText().toString(), activity));

        ibtnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        // The dialog is shown before the request starts. The URL field fills in later on the UI
        // thread.
        dialog.show();

        bindPaymentLink(activity, channel, tvUrl, btnCopy);
    }

    private void bindPaymentLink(final Activity activity, WASdkPayChannel channel, final TextView tvUrl, final Button btnCopy) {
        // Type 2 makes requestPaymentLink add the channel's productId to the request and the
        // signature.
        int linkType = 2;
        requestPaymentLink(activity, channel, linkType, new WACallback<WAShortUrlResult>() {
            @Override
            public void onSuccess(int code, String msg, WAShortUrlResult result) {
                handleLinkSuccess(code, msg, result);
            }

            @Override
            public void onError(int code, String msg, WAShortUrlResult result, Throwable t) {
                handleLinkError(code, msg, result, t);
            }

            @Override
            public void onCancel() {

            }

            private void handleLinkSuccess(int code, String msg, WAShortUrlResult result) {
                if (tvUrl != null) {
                    // On success, tvUrl shows the short URL and the copy button is re-enabled.
                    tvUrl.setText(result.getShortUrl());
                }
                if (btnCopy != null) {
                    btnCopy.setEnabled(true);
                    btnCopy.setBackgroundResource(R.drawable.wa_sdk_selector_user_notice_copy_btn_bg);
                }

            }

            private void handleLinkError(int code, String msg, WAShortUrlResult result, Throwable t) {
                ToastUtils.showShortToast(activity, "create pay link error");

            }
        });
    }

    private void copyToClipboard(String text, final Activity activity) {
        // The string resource is looked up by name at runtime. getIdentifier returns 0 when no
        // such resource exists.
        int strId = activity.getResources().getIdentifier("wa_sdk_copied", "string", activity.getPackageName());
        ClipboardManager clipboard = (ClipboardManager)  activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(activity, strId, Toast.LENGTH_SHORT).show();
    }

    public void openPaymentCenter(Activity activity, WACallback callback) {
        // A user-center status of 0 fails at once with code 4059, without any network call.
        if(WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatusV2() == 0){
            WAShortUrlResult result = new WAShortUrlResult(4059, "User Center Close");
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
            }
            return;
        }
        // A caller who is not logged in gets -202 before any token is read.
        if (!WASdkProperties.getInstance().isLogin()) {
            WAShortUrlResult result = new WAShortUrlResult(-202, "Not login yet");
            if (callback != null) {
                callback.onError(result.getCode(), result.getMessage(), result, null);
            }
            return;
        }

        // A null channel is allowed here because channel is read only when type is 2.
        requestPaymentLink(activity, null, 1, callback);
    }

    private void requestPaymentLink(Activity activity, WASdkPayChannel channel, int type, WACallback callback) {
        String sdkAppId = WASdkProperties.getInstance().getSdkAppId();
        String sdkAppKey = WASdkProperties.getInstance().getSdkAppKey();
        String token = WASdkLogin.getInstance().getLoginSession().getToken();
        String uid = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String sdkVer = WASdkVersion.SDK_VER;
        String requestOs = WASdkProperties.getInstance().getOS();
        String requestClientId = WASdkProperties.getInstance().getClientId();
        String gameUserId = WASdkProperties.getInstance().getGameUserId();
        String gameUserNickname = WASdkProperties.getInstance().getGameUserNickname();
        String productId = "";

        // The TreeMap keeps the request parameters ordered by key. The signature, however, is
        // built from the values in the explicit argument order below.
        SortedMap<String, Object> params = new TreeMap<>();
        params.put("sdkVer", sdkVer);
        params.put("sdkType", "android");
        params.put("os", requestOs);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", requestClientId);
        params.put("appId", sdkAppId);
        params.put("ghwToken", token);
        params.put("userId", uid);
        params.put("type", type);
        // For type 2, channel must be non-null, or getWaProductId throws.
        if (type == 2) {
            productId = channel.getWaProductId();
            params.put("productId", productId);
        }
        params.put("serverId", serverId);
        params.put("gameUserId", gameUserId);
        params.put("nickName", gameUserNickname);

        // For type 1, productId stays "", and signParams skips it. For type 2, it sits between
        // type and serverId.
        String sign = signParams(sdkAppId, sdkAppKey, sdkVer, "android", requestOs, "android", "android", requestClientId, token, uid, type + "", productId, serverId, gameUserId, gameUserNickname);

        params.put("osign", sign);

        // The POST and all its retries run on the executor thread, never on the caller's thread.
        WAExecutor.getInstance().addExecTask(() -> {
            postPaymentRequest(activity, params, callback);
        });
    }

    private void postPaymentRequest(final Activity activity, SortedMap<String, Object> params, final WACallback callback) {
        retryCount++;
        WAShortUrlResult linkResult = new WAShortUrlResult();
        try {

            HttpResult<String> result = HttpRequest.httpPostRequest(SdkConstants.sdkTag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/link/recharge_center.do", params);
            int responseCode = result.getResponseCode();
            String responseData = result.getResponseData();
            String msg = result.getResponseMessage();
            // An empty body becomes code 400, whatever the HTTP status was.
            if (TextUtils.isEmpty(responseData)) {
                linkResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                linkResult.setMessage("http code:" + responseCode + ",http msg:" + msg + ",http data empty :" + responseData);
            } else {
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // On HTTP 200, success is decided by the JSON "code" field, not by the HTTP
                    // status. A body with code 4001 is treated as a failure and retried.
                    int rCode = jsonObject.optInt("code");
                    String rMsg = jsonObject.optString("msg");
                    String shortUrl = jsonObject.optString("shortUrl", "");
                    String randomCode = jsonObject.optString("randomCode", "");
                    String info = jsonObject.optString("userCenterInfo", "");
                    linkResult.setCode(rCode);
                    linkResult.setMessage(rMsg);
                    linkResult.setUid(WASdkProperties.getInstance().getUserId());
                    linkResult.setInfo(info);
                    linkResult.setShortUrl(shortUrl);
                    linkResult.setCharacterId(randomCode);
                } else {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int rCode = jsonObject.optInt("code");
                    String rMsg = jsonObject.optString("msg");
                    linkResult.setCode(rCode);
                    linkResult.setMessage(rMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            linkResult.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
            linkResult.setMessage(e.getMessage());
            LogUtil.e(SdkConstants.sdkTag, "PaymentCenterHelper--" + "error: " + LogUtil.getStackTrace(e));
        }

        // Only a result code of exactly 200 counts as success. After three attempts, a non-200
        // code goes to onError.
        if (linkResult.getCode() == HttpURLConnection.HTTP_OK) {
            activity.runOnUiThread(() -> {
                if (callback != null)
                    callback.onSuccess(linkResult.getCode(), linkResult.getMessage(), linkResult);
            });
        } else if (retryCount >= 3) {
            activity.runOnUiThread(() -> {
                if (callback != null)
                    callback.onError(linkResult.getCode(), linkResult.getMessage(), linkResult, null);
            });
        } else {
            // The retry recurses on the same thread with the same params, including the same
            // osign. There is no delay between attempts.
            postPaymentRequest(activity, params, callback);
        }
    }

    /**
     * Concatenates the non-empty values in argument order and returns the MD5 hex string of the
     * result. For example, ("a", "", "b") hashes "ab".
     */
    private String signParams(String... params) {
        StringBuilder sb = new StringBuilder();
        for (String param : params) {
            if (!TextUtils.isEmpty(param)) {
                sb.append(param);
            }
        }
        String signString;
        try {
            signString = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the request is still sent, with an empty osign.
            signString = "";
            LogUtil.e(SdkConstants.sdkTag, "PaymentCenterHelper--" + "Get sign string failed: " + LogUtil.getStackTrace(e));
        }
        return signString;
    }
}
