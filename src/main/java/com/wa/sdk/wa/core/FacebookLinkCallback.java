/*
 * Receives the Facebook deferred app-link result for a DeeplinkFetchTask and ends the Facebook
 * attempt that CampaignHelper started. A non-empty link is built into fresh report params and sent
 * with retryCount 0. An empty result, a cancel or an error only clears the Facebook pending flag,
 * so a later checkCampaigns can try again.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.SdkConstants;

class FacebookLinkCallback implements WACallback {

    /**
     * Supplies the helper and the context that started the fetch.
     */
    final DeeplinkFetchTask fetchTask;

    FacebookLinkCallback(DeeplinkFetchTask task) {
        fetchTask = task;
    }

    /**
     * A null result is normalized to ""; an empty link means there is no deferred link and nothing
     * is reported.
     */
    public void onAppLinkReceived(int statusCode, String code, String result) {
        if(StringUtil.isEmpty(result)) {
            result = "";
        }
        LogUtil.i(SdkConstants.sdkTag, "WACampaignHelper--App link url: " + result);
        if(StringUtil.isEmpty(result)) {
            fetchTask.helper.clearPending(CampaignHelper.CampaignSource.FACEBOOK);
        } else {
            fetchTask.helper.reportCampaign(fetchTask.context, CampaignHelper.CampaignSource.FACEBOOK, 0, fetchTask.helper.buildReportParams(fetchTask.context, CampaignHelper.CampaignSource.FACEBOOK, result));
        }
    }

    @Override
    public void onCancel() {
        fetchTask.helper.clearPending(CampaignHelper.CampaignSource.FACEBOOK);
    }

    @Override
    public void onError(int errorCode, String message, Object error, Throwable throwable) {
        // The error object is cast to String and passed as the url argument, which onLinkError
        // does not use.
        onLinkError(errorCode, message, (String)error, throwable);
    }

    @Override
    public void onSuccess(int statusCode, String msg, Object data) {
        // The payload is cast to String; a payload of any other type would throw
        // ClassCastException.
        onAppLinkReceived(statusCode, msg, (String)data);
    }

    /**
     * Only clears pending and logs the error, so no cache entry or delayed resend is created for a
     * failed fetch.
     */
    public void onLinkError(int errorCode,String error,String url,Throwable throwable) {
        fetchTask.helper.clearPending(CampaignHelper.CampaignSource.FACEBOOK);
        LogUtil.i(SdkConstants.sdkTag, "WACampaignHelper--Get facebook deep link error: "+error);
    }
}
