/*
 * Reports payments made outside the native flow as ghw_payment tracking events once the server
 * confirms them. init loads the orders persisted in a preferences cache into an in-memory map
 * keyed by order id. scheduleReport turns on a persisted report flag and posts a delayed message
 * to a main-looper handler, which calls tryReport. tryReport fetches the user's order list in a
 * background task, merges it into the map and the cache, then sends every pending id to a status
 * endpoint. On success each order is tracked and removed from both stores, and a querying flag
 * keeps one round in flight at a time.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    /**
     * The message code for the delayed report. hasMessages checks for it so only one report is
     * pending at a time.
     */
    private static final int REPORT_MSG_ID_TRY_REPORT = 0x100;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ReportManager instance;

    /**
     * Maps order id to WAPayReportBean. It holds cached and freshly queried orders until a status
     * update succeeds, and writes to it are synchronized on the map.
     */
    private final Map pendingOrders = new HashMap();
    private final ReportHandler handler = new ReportHandler();
    private WASharedPrefHelper reportCachePref; // 延迟上报
    private WASharedPrefHelper configPref; // 通用配置
    /**
     * Weak reference to the application context, read only when tracking events after a successful
     * update. It stays null until init.
     */
    private WeakReference contextRef = null;
    private boolean initialized = false;
    /**
     * True from the moment tryReport starts a query until the update task finishes or the query
     * fails.
     */
    private boolean querying = false;

    private ReportManager() {
    }

    /**
     * Rebuilds the map from every cached entry. Entries with empty JSON, or JSON that fromJSON
     * cannot turn into an order, are skipped but stay in preferences.
     */
    private void loadCachedOrders() {

        pendingOrders.clear();

        Map<String, ?> orders = reportCachePref.getAll();
        Set<String> keys = orders.keySet();
        for (String key : keys) {
            String orderJson = (String) orders.get(key);
            if (StringUtil.isEmpty(orderJson)) continue;

            WAPayReportBean order = WAPayReportBean.fromJSON(orderJson);
            if (order == null) continue;

            putPendingOrder(order);
        }

    }

    private void setQuerying() {
        querying = true;
    }

    private void clearQuerying() {
        querying = false;
    }

    public static ReportManager getInstance() {

        // The lock covers both the null check and the creation, so concurrent first callers share
        // one instance.
        synchronized (ReportManager.class) {
            if (instance == null) {
                instance = new ReportManager();
            }
        }

        return instance;
    }

    public void scheduleReport() {

        // Before init the preference helpers do not exist, so nothing is scheduled.
        if (!initialized) return;

        // 已经存在待发上报
        if (handler.hasMessages(REPORT_MSG_ID_TRY_REPORT)) return;

        // 开启上报开关
        configPref.saveBoolean("wa_sdk_payment_report_flag", true);

        // The delay in minutes, read from config with a default of 15.
        int time = configPref.getInt(
                "wa_sdk_payment_report_time",
                15
                );

        LogUtil.d(SdkConstants.sdkTag, "non-native pay: start delay report , delay time:" + time + " min & enable report flag");

        // Example: the default of 15 minutes gives 60 * 1000 * 15 = 900000 ms before tryReport
        // runs.
        handler.sendEmptyMessageDelayed(REPORT_MSG_ID_TRY_REPORT, 60 * 1000 * time);
    }

    public void init(Context context) {

        // A repeat call only replaces the context reference when it is missing or has been
        // collected; the caches are not reloaded.
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference(context.getApplicationContext());
            }
            return;
        }

        Context appContext = context.getApplicationContext();
        // Keeps the application context, so the reference does not depend on the lifetime of
        // whatever context was passed in.
        contextRef = new WeakReference(context.getApplicationContext());

        // 上报缓存
        reportCachePref = WASharedPrefHelper.newInstance(appContext, "wa_ghgp_report_cache");

        // 配置信息
        configPref = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");

        // Must follow the creation of reportCachePref, since it reads from it.
        loadCachedOrders();

        initialized = true;
    }

    private void putPendingOrder(WAPayReportBean order) {
        synchronized (pendingOrders) {
            // A later order with the same id replaces the earlier one.
            pendingOrders.put(order.getOrderId(), order);
        }
    }

    private void removePendingOrder(String orderId) {
        synchronized (pendingOrders) {
            pendingOrders.remove(orderId);
        }
    }

    public void tryReport() {

        // A round is already running. Instead of overlapping it, another attempt is queued after
        // the configured delay.
        if (querying) {
            scheduleReport();
            return;
        }

        // Values 1 and 2 both count as recharge-center payment; either that or the persisted flag
        // allows a query.
        int rechargeCenterPay = WASdkOnlineParameter.getInstance().getClientParameter().getIsRechargeCenterPay();
        boolean isRechargeCenterPay = (rechargeCenterPay == 1 || rechargeCenterPay == 2);
        // configPref is created in init, so tryReport requires init to have run.
        boolean isEnablePaymentReportFlag =  configPref.getBoolean("wa_sdk_payment_report_flag",false);

        LogUtil.d(SdkConstants.sdkTag, "non-native pay: do report action , isEnableRechargeCenterPay->" + isRechargeCenterPay + ",isEnablePaymentReportFlag->" + isEnablePaymentReportFlag);

        if (isRechargeCenterPay || isEnablePaymentReportFlag) {
            // Set before the task starts; only the query and update result callbacks clear it.
            setQuerying();
            LogUtil.d(SdkConstants.sdkTag, "non-native pay: query order list.");
            // Query type 1 is both sent as a parameter and included in the signature.
            queryOrderList(1);
        }

    }

    private void queryOrderList(int queryType) {
        // Each call starts a new AsyncTask, and its result comes back on the main thread through
        // onPostExecute.
        new QueryOrderListTask().execute(queryType);
    }

    private void updateOrderStatus(Set orderIds) {
        // The task copies the ids, so later changes to the map do not alter the request.
        new UpdateOrderStatusTask(orderIds).execute();
    }

    private void saveOrder(WAPayReportBean order) {
        // Stored under the order id, so each query round overwrites any cached copy of the same
        // order.
        reportCachePref.saveString(order.getOrderId(), order.toJSON());
    }

    private void removeOrder(String orderId) {
        reportCachePref.remove(orderId);
    }

    private class ReportHandler extends Handler {

        public ReportHandler() {
            // Bound to the main looper, so tryReport runs on the main thread whichever thread
            // scheduled it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == REPORT_MSG_ID_TRY_REPORT) {
                tryReport();
            }

            super.handleMessage(msg);
        }
    }

    private class QueryOrderListTask extends AsyncTask<Integer, Void, PayOrderResult> {

        @Override
        protected PayOrderResult doInBackground(Integer... params) {

            PayOrderResult result = new PayOrderResult();

            // Guards against a call without a query type: it returns code 400 without making a
            // request.
            if (params == null || params.length < 1) {
                result.setCode(400);
                result.setMessage("Parameter error.");

                return result;
            }

            int queryType = params[0];

            StringBuilder requestSb = new StringBuilder();
            // The signature input is appId, appKey, clientId, SDK version, query type and userId
            // joined with no separators. The app key is part of the signature but is not sent.
            requestSb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkVersion.SDK_VER)
                    .append(queryType)
                    .append(WASdkProperties.getInstance().getUserId());

            String osign;
            try {
                osign = WAUtil.getMD5Hex(requestSb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "non-native pay: order list request sign error:" + LogUtil.getStackTrace(e));

                // Returns before any request is made, without setting a code here.
                return result;
            }

            Map requestMap = new HashMap();
            requestMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestMap.put("clientId", WASdkProperties.getInstance().getClientId());
            requestMap.put("sdkVer", WASdkVersion.SDK_VER);
            requestMap.put("userId", WASdkProperties.getInstance().getUserId());
            requestMap.put("queryType", queryType);
            requestMap.put("osign", osign);

            HttpResult<String> httpResult;
            try {
                httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag,

                        WASdkProperties.getInstance().getSdkRequestBaseUrl()
                                + "/v2/pay/order_list.do",
                        requestMap);
                String response = httpResult.getResponseData();
                LogUtil.d(SdkConstants.sdkTag, "non-native pay: order list ，response data：" + response);

                // Only an HTTP 200 response is parsed; the JSON code inside it then decides
                // success separately.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jRes = new JSONObject(response);

                    int code = jRes.optInt("code");
                    String message = jRes.optString("msg");
                    result.setCode(code);
                    result.setMessage(message);

                    if (200 == code) {

                        JSONArray jOrderArray = jRes.optJSONArray("orderIdList");

                        if (jOrderArray != null) {
                            for (int i = 0; i < jOrderArray.length(); i++) {

                                JSONObject jOrder = jOrderArray.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped. Missing
                                // fields fall back to the optString and optLong defaults, "" and
                                // 0.
                                if (jOrder == null) continue;

                                WAPayReportBean order = new WAPayReportBean();
                                // productName is kept as an extra and later becomes the event's
                                // iapName.
                                order.setOrderId(jOrder.optString("orderId"));
                                order.putExtra("productName", jOrder.optString("productName"));
                                order.setDefaultAmountMicros(jOrder.optLong("defaultAmountMicros"));
                                order.setDefaultCurrency(jOrder.optString("defaultCurrency"));
                                order.setPlatform(jOrder.optString("channel"));
                                order.setVirtualCoinAmount(jOrder.optLong("gameAmount"));
                                order.setVirtualCurrency(jOrder.optString("gameCurrency"));

                                result.addOrderData(order);
                            }
                        }
                    }

                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }

                return result;

            } catch (IOException ioEx) {
                LogUtil.e(SdkConstants.sdkTag, "non-native pay: order list ，IOException：" + LogUtil.getStackTrace(ioEx));
            } catch (JSONException jsonEx) {
                LogUtil.e(SdkConstants.sdkTag, "non-native pay: order list ，IOException：" + LogUtil.getStackTrace(jsonEx));
            }

            // Errors return.
            result.setCode(400);
            // Reached only after an IOException or a JSONException; both end up as code 400.
            result.setMessage("Http request error.");

            return result;

        }

        @Override
        protected void onPostExecute(PayOrderResult payOrderResult) {
            onQueryResult(payOrderResult);
        }

        /**
         * Runs on the main thread. A non-200 code ends the round and keeps the cached orders. A
         * 200 merges the returned orders into memory and cache, then updates every pending id,
         * including those loaded at init. Example: the server returns none but two were cached, so
         * those two are sent. With nothing pending, the update task answers 400 "No order to
         * update" and only clears querying.
         */
        protected void onQueryResult(PayOrderResult result) {
            super.onPostExecute(result);
            if (result.getCode() != 200) {
                clearQuerying();
            } else {
                List<WAPayReportBean> orderList = result.getOrderData();
                for (WAPayReportBean order : orderList) {
                    putPendingOrder(order);
                    saveOrder(order);
                }
                LogUtil.d(SdkConstants.sdkTag, "non-native pay: request report order list. size-> " + pendingOrders.keySet().size());
                updateOrderStatus(pendingOrders.keySet());
            }
        }

    }

    private class UpdateOrderStatusTask extends AsyncTask<String, Void, WAResult> {

        private final Set orderIds = new HashSet();

        public UpdateOrderStatusTask(Set orderIds) {
            this.orderIds.addAll(orderIds);
        }

        @Override
        protected WAResult doInBackground(String... params) {

            WAResult result = new WAResult();

            // An empty set stops here. That also keeps lastIndexOf below from returning -1 and
            // reaching deleteCharAt.
            if (orderIds.isEmpty()) {
                result.setCode(400);
                result.setMessage("No order to update");

                return result;
            }

            StringBuilder orderIdsSB = new StringBuilder();
            Iterator iterator = orderIds.iterator();
            while (iterator.hasNext()) {
                orderIdsSB.append(((String) iterator.next())).append(",");
            }
            // Drops the trailing comma: ids A and B give "A,B," and then "A,B". The order follows
            // the HashSet's iteration, but the same string is used for both the signature and the
            // parameter.
            orderIdsSB.deleteCharAt(orderIdsSB.lastIndexOf(","));

            String joinedOrderIds = orderIdsSB.toString();

            StringBuilder requestSb = new StringBuilder();
            // Same signing scheme as the order-list query, with the joined ids in place of the
            // query type.
            requestSb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkVersion.SDK_VER)
                    .append(joinedOrderIds)
                    .append(WASdkProperties.getInstance().getUserId());

            String osign;
            try {
                osign = WAUtil.getMD5Hex(requestSb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "non-native pay: update order request sign error:" + LogUtil.getStackTrace(e));

                return result;
            }

            Map requestMap = new HashMap();
            requestMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestMap.put("clientId", WASdkProperties.getInstance().getClientId());
            requestMap.put("sdkVer", WASdkVersion.SDK_VER);
            requestMap.put("userId", WASdkProperties.getInstance().getUserId());
            requestMap.put("orderIds", joinedOrderIds);
            requestMap.put("osign", osign);

            HttpResult<String> httpResult;
            try {
                httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag,

                        WASdkProperties.getInstance().getSdkRequestBaseUrl()
                                + "/v2/pay/clt_status_done.do",
                        requestMap);
                String response = httpResult.getResponseData();
                LogUtil.d(SdkConstants.sdkTag, "non-native pay: update order ，response data：" + response);

                // The JSON code is copied into the result, and onUpdateResult acts only on 200.
                if (200 == httpResult.getResponseCode()) {
                    JSONObject jRes = new JSONObject(response);

                    int code = jRes.optInt("code");
                    String message = jRes.optString("msg");
                    result.setCode(code);
                    result.setMessage(message);

                } else {
                    result.setCode(400);
                    result.setMessage("Http request error.");
                }

                return result;

            } catch (IOException ioEx) {
                LogUtil.e(SdkConstants.sdkTag, "non-native pay:update order list ，IOException：" + LogUtil.getStackTrace(ioEx));
            } catch (JSONException jsonEx) {
                LogUtil.e(SdkConstants.sdkTag, "non-native pay:update order list ，IOException：" + LogUtil.getStackTrace(jsonEx));
            }

            // Errors return.
            result.setCode(400);
            result.setMessage("Http request error.");

            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            onUpdateResult(result);
        }

        protected void onUpdateResult(WAResult result) {
            super.onPostExecute(result);
            // Every id that was sent is taken as confirmed and reported once, then dropped from
            // the map and the cache so a later round does not report it again.
            if (result.getCode() == 200) {
                Context context = (Context) contextRef.get();
                // If the context has been collected, the orders stay pending and cached for a
                // later round, though querying is still cleared below.
                if (context != null) {

                    Iterator iterator = orderIds.iterator();
                    while (iterator.hasNext()) {

                        String orderId = (String) iterator.next();

                        WAPayReportBean order = (WAPayReportBean) pendingOrders.get(orderId);
                        // The micros amount is converted for both the event value and
                        // currencyAmount, and iapAmount is fixed at 1.
                        new WAEvent.Builder()
                                .setDefaultEventName("ghw_payment")
                                .setDefaultValue(WAUtil.microsToDollar(order.getDefaultAmountMicros()))
                                .addDefaultEventValue("transactionId", orderId)
                                .addDefaultEventValue("paymentType", order.getPlatform())
                                .addDefaultEventValue("currencyType", order.getDefaultCurrency())
                                .addDefaultEventValue("currencyAmount", WAUtil.microsToDollar(order.getDefaultAmountMicros()))
                                .addDefaultEventValue("virtualCoinAmount", order.getVirtualCoinAmount())
                                .addDefaultEventValue("virtualCurrency", order.getVirtualCurrency())
                                .addDefaultEventValue("iapName", order.getExtra("productName"))
                                .addDefaultEventValue("iapAmount", 1)
                                .addDefaultEventValue("level", WASdkProperties.getInstance().getLevel())
                                .disableChannel("WINGA")
                                .build()
                                .track(context);

                        // An order is removed from memory and preferences only after its event has
                        // been passed to track.
                        removePendingOrder(orderId);
                        removeOrder(orderId);

                        LogUtil.d(SdkConstants.sdkTag, "non-native pay: push event order->" + orderId);
                    }

                }
            }

            // Runs whether or not the update succeeded, ending the round so tryReport can start
            // another.
            clearQuerying();
        }
    }
}
