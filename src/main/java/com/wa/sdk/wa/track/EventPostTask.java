/*
 * Makes one delivery attempt for a scheduled retry by posting the event on the calling thread.
 * Exceptions become local result codes: 404 for WrappedSdkException, 408 for WASdkException and
 * 417 for any other exception. The outcome is logged either way.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkException;
import com.wa.sdk.wa.WrappedSdkException;

class EventPostTask implements Runnable{

	final EventRetryTask retryTask;
	
	EventPostTask(EventRetryTask retryTask) {
		this.retryTask = retryTask;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		WAResult result;
        try {
             result = retryTask.event.post();
        } catch (WrappedSdkException ex) {
            result = new WAResult(404,"Network error!");
        } catch (WASdkException e) {
			result = new WAResult(408,"Http request timeout!");
		} catch (Exception e) {
			result = new WAResult(417, "Http request exeption!");
		}
        // Any code other than 200, including these local codes, schedules the next attempt with
        // the count raised by one, so the wait grows by a minute each time.
        if (200 != result.getCode()) {
        	retryTask.manager.scheduleRetry(retryTask.event, retryTask.retryCount + 1);
		} 
        LogUtil.v(SdkConstants.sdkTag, "WASdkTrack--Response Code: " + result.getCode() + " -- EventName:" + retryTask.event.getEvent());

        WALogcat.logEventPost(retryTask.event, startTime, System.currentTimeMillis(), result);
	}
}
