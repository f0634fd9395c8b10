/*
 * Fetches the online configuration and hands its CPS download URL to the caller's callback. Errors
 * and cancellation are forwarded unchanged, and a null caller callback makes every outcome a
 * no-op.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * cp调用cps下载链接获取类
 */
public class CpsUrlLoader {

    private CpsUrlLoader() {

    }

    /**
     * Each call makes a new, stateless loader.
     */
    public static CpsUrlLoader create() {
        return new CpsUrlLoader();
    }

    /**
     * CP调用获取CPS下载链接
     */
    public void loadCpsDownloadUrl(final WACallback resultCallback) {

        WASdkOnlineParameter.getInstance().requestConfig(new WACallback<WAParameterResult>() {
            @Override
            public void onSuccess(int code, String msg, WAParameterResult result) {

                if (resultCallback != null) {
                    // The caller receives only the URL string, not the whole parameter result.
                    resultCallback.onSuccess(code, msg, result.getCpsDownloadUrl());
                }
            }

            @Override
            public void onError(int code, String msg, WAParameterResult result, Throwable t) {

                if (resultCallback != null) {
                    // The configuration result is dropped on error, and the caller gets null in
                    // its place.
                    resultCallback.onError(code, msg, null, t);
                }
            }

            @Override
            public void onCancel() {
                if (resultCallback != null) {
                    resultCallback.onCancel();
                }
            }
        });
    }
}
