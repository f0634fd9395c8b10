package csc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WAICsc;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the customer-service module behind WACscProxy (its chat library is not served by
 * any registry), registered as platform CSC, module CSC: a plain help screen per chat entrance, and
 * the unread count of the user's conversation on the help desk of the SDK's server (/csc/*).
 */
public class HelpDesk extends WAICsc {

    @Override
    public void openAiHelpV2(final String entranceId) {
        final Context context = WASdkProperties.getInstance().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(new Intent(context, HelpActivity.class)
                .putExtra(HelpActivity.EXTRA_ENTRANCE, entranceId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    @Override
    public void getUnreadMessageCount(final WACallback<Integer> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject json = post("/csc/unread.do", null);
                if (json.optInt("code") != 200) {
                    main.post(() -> callback.onError(json.optInt("code"), json.optString("msg"), null, null));
                } else {
                    main.post(() -> callback.onSuccess(200, "ok", json.optInt("count")));
                }
            } catch (Exception e) {
                main.post(() -> callback.onError(400, e.toString(), null, e));
            }
        }).start();
    }

    /**
     * Posts to the help desk for the user: the logged-in user id, else this install's client id.
     */
    static JSONObject post(String path, Map<String, String> fields) throws Exception {
        WASdkProperties properties = WASdkProperties.getInstance();
        String userId = properties.getUserId();
        Map<String, String> form = new TreeMap<>();
        if (fields != null) {
            form.putAll(fields);
        }
        form.put("appId", properties.getSdkAppId());
        form.put("userId", userId == null || userId.isEmpty() || WASdkProperties.VALUE_INVALID.equals(userId)
                ? properties.getClientId() : userId);
        HttpResult<String> result = HttpRequest.httpPostRequest(null, properties.getSdkRequestBaseUrl() + path, form);
        return new JSONObject(result.getResponseData());
    }
}
