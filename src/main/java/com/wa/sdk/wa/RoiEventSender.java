/*
 * Fetches the events the server holds for the current user, replays each one through WATrackProxy,
 * and then tells the server which ones were sent. sendRoiEvents does nothing unless the online
 * parameter isOpenEventSend is nonzero. On success it builds comma-joined record IDs and matching
 * statuses and passes them to sendEventCallback. Each request retries on error on the main thread
 * after one second, each with its own counter. Nothing in this class resets those counters, so one
 * instance makes at most four retries of each kind across all its calls.
 */
package com.wa.sdk.wa;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoiEventSender {

    private int callbackRetryCount;
    private int retryCount;

    /**
     * 检查是否有新事件需要发送，并发送
     */
    public void sendRoiEvents() {
        int isOpenEventSend = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenEventSend();
        if (isOpenEventSend == 0) {
            LogUtil.d(WAConstants.TAG, "RoiEvent", "function disable, isOpenEventSend:" + isOpenEventSend);
            return;
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());

        HashMap<String, Object> requestParams = HttpTask.getRequestParams(params, 0);
        new HttpTask("/v1/event/send/wait_send_event.do", requestParams, new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int requestCode, String message, WAResult<JSONObject> waResult) {
                try {
                    StringBuilder eventRecordId = new StringBuilder();
                    StringBuilder eventSendStatus = new StringBuilder();
                    JSONObject data = waResult.getData();
                    // A missing data array throws JSONException, which is logged below, and then
                    // no callback is sent.
                    JSONArray jsonArray = data.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WAEvent.Builder builder = new WAEvent.Builder();

                        JSONObject eachEvent = jsonArray.getJSONObject(i);
                        String eventName = eachEvent.optString("eventName");
                        builder.setDefaultEventName(eventName);
                        long eachJsonEventId = eachEvent.optLong("eventRecordId");
                        // A comma goes in before every entry but the first, decided by whether any
                        // ID is written yet; records 11 and 12 give "11,12" and "1,1".
                        if (!TextUtils.isEmpty(eventRecordId.toString())) {
                            eventRecordId.append(",");
                            eventSendStatus.append(",");
                        }
                        eventRecordId.append(eachJsonEventId);
                        JSONObject eventParams = eachEvent.optJSONObject("eventParams");
                        if (null != eventParams) {
                            // -1 is the default for an absent price, so a missing price and an
                            // explicit -1 both leave price off the event.
                            double price = eventParams.optDouble("price", -1);
                            String currencyType = eventParams.optString("currencyType");
                            if (price != -1) {
                                builder.addDefaultEventValue("price", price);
                            }
                            if (!TextUtils.isEmpty(currencyType)) {
                                builder.addDefaultEventValue("currencyType", currencyType);
                            }
                        }
                        WATrackProxy.trackEvent(WASdkProperties.getInstance().getApplicationContext(), builder.build());
                        // Status 1 is appended for each event after trackEvent returns, so the two
                        // lists stay the same length and order.
                        eventSendStatus.append("1");
                    }
                    sendEventCallback(eventRecordId.toString(), eventSendStatus.toString());
                } catch (JSONException e) {
                    LogUtil.e(WAConstants.TAG, "RoiEvent", "checkAndSendEvent Json ParseError:" + LogUtil.getStackTrace(e));
                }
            }

            @Override
            public void onError(int requestCode, String message, WAResult<JSONObject> waResult, Throwable exception) {
                Handler handler = new Handler(Looper.getMainLooper());
                // The counter goes up inside the delayed task: the fifth failure reaches 5 and
                // stops retrying.
                handler.postDelayed(() -> {
                    retryCount++;
                    if (retryCount < 5) {
                        LogUtil.v(WAConstants.TAG, "RoiEvent", "checkAndSendEvent start retry, last request error:" + requestCode + ", " + message);
                        sendRoiEvents();
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {

            }
        }).execute();
    }

    /**
     * 发送完事件后，回调通知服务器各事件的发送状态
     *
     * @param eventRecordIds  逗号分隔的事件记录ID
     * @param eventSendStatus 逗号分隔的发送状态
     */
    private void sendEventCallback(final String eventRecordIds, final String eventSendStatus) {
        // An empty event list leaves both strings empty, so no callback request is made.
        if (TextUtils.isEmpty(eventRecordIds) || TextUtils.isEmpty(eventSendStatus)) {
            return;
        }

        final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("eventRecordId", eventRecordIds);
        params.put("status", eventSendStatus);
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(params, 2);
        new HttpTask("/v1/event/send/send_event_callback.do", requestParams, new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int requestCode, String message, WAResult<JSONObject> waResult) {
            }

            @Override
            public void onError(int requestCode, String message, WAResult<JSONObject> waResult, Throwable exception) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    callbackRetryCount++;
                    // callbackRetryCount is separate from retryCount but has the same limit, four
                    // retries per instance.
                    if (callbackRetryCount < 5) {
                        LogUtil.v(WAConstants.TAG, "RoiEvent", "sendEventCallback start retry, last request error:" + requestCode + ", " + message);
                        sendEventCallback(eventRecordIds, eventSendStatus);
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
            }
        }).execute();
    }
}
