/*
 * Builds and sends three account HTTP requests: apply for deletion, revoke a deletion, and check a
 * real name against an ID card number. Each method puts its fields in an insertion-ordered map,
 * passes the map through HttpTask.getRequestParams, and starts an HttpTask with a
 * ForwardingCallback subclass. That subclass casts the raw result to WAResult, lets each request
 * shape its own success value, and passes errors and cancels to the caller's callback. The apply
 * and identity requests read the token from WASdkLogin's current login session, so a session must
 * exist before either is called.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 账号删除相关 - 请求类
 */
public abstract class AccountApiRequests {
    /**
     * Sends the current session token with the given user ID. On success it reads apply_date and
     * delete_date from the JSON data and gives the caller a WADeleteResult built from them instead
     * of the raw WAResult.
     */
    public static void applyForAccountDeletion(String userId, final WACallback callback) {
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("ghwToken", WASdkLogin.getInstance().getLoginSession().getToken());
        paramsMap.put("userId", userId);
        final HashMap<String, Object> params = HttpTask.getRequestParams(paramsMap);

        HttpTask task = new HttpTask("/v1/game/user/delete_apply.do", params, new ForwardingCallback(callback) {
            @Override
            public void notifySuccess(int code, String message, WAResult result) {
                // Expects the response data to be a JSONObject.
                JSONObject resultData = (JSONObject) result.getData();
                // optString does not throw when a key is missing; it returns its default, so
                // WADeleteResult can receive empty dates.
                String applyDate = resultData.optString("apply_date");
                String deleteDate = resultData.optString("delete_date");
                if (callback != null) {
                    callback.onSuccess(code, message, new WADeleteResult(applyDate, deleteDate));
                }
            }
        });
        task.execute();
    }

    /**
     * Unlike the other two requests, this sends only the user ID, with no session token, and
     * passes the server's WAResult through unchanged.
     */
    public static void cancelAccountDeletion(String userId, final WACallback callback) {
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("userId", userId);
        HashMap<String, Object> params = HttpTask.getRequestParams(paramsMap);

        HttpTask task = new HttpTask("/v1/game/user/delete_revocation.do", params, new ForwardingCallback(callback) {
            @Override
            public void notifySuccess(int code, String message, WAResult result) {
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }
        });
        task.execute();
    }

    /**
     * Sends the token and user ID from the current session, with the name and ID number under the
     * realName and idCard keys. Success forwards the raw WAResult.
     */
    public static void verifyRealNameIdentity(String realName, String idCardNo, final WACallback callback) {
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
        WALoginSession loginSession = WASdkLogin.getInstance().getLoginSession();
        paramsMap.put("ghwToken", loginSession.getToken());
        paramsMap.put("userId", loginSession.getUserId());
        paramsMap.put("realName", realName);
        paramsMap.put("idCard", idCardNo);
        HashMap<String, Object> params = HttpTask.getRequestParams(paramsMap);

        HttpTask task = new HttpTask("/v1/game/user/identity_check.do", params, new ForwardingCallback(callback) {
            @Override
            public void notifySuccess(int code, String message, WAResult result) {
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }
        });
        task.execute();
    }

    /**
     * Adapter shared by the three requests. It narrows the untyped WACallback results to WAResult
     * and holds the caller's callback, which may be null, so every forward is null-checked.
     */
    private abstract static class ForwardingCallback implements WACallback {
        private final WACallback callback;

        public ForwardingCallback(WACallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
            // Casting null succeeds, so a null result reaches notifySuccess as null.
            notifySuccess(code, message, (WAResult) result);
        }

        public abstract void notifySuccess(int code, String message, WAResult result);

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            notifyError(code, message, (WAResult) result, throwable);
        }

        /**
         * Forwards the code, message and throwable with a null result. None of the three requests
         * overrides this.
         */
        public void notifyError(int code, String message, WAResult result, Throwable throwable) {
            if (callback != null) {
                callback.onError(code, message, null, throwable);
            }
        }

        /**
         * A cancel carries no data, so it is passed on as is.
         */
        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
