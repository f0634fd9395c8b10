/*
 * Runs in-app purchases through one shared manager: it loads the product catalog from the WA
 * server, caches each product with the pay channels the SDK supports, and sends a pay request
 * either straight to one channel's pay component or to PayDialog. pay() checks login and a
 * one-second throttle, queries products first if the cache is empty, then hands off to
 * processPayChannel. SkuQueryTask fills productsById and channelsByName on a background thread
 * and, on success, asks each channel's component to fetch details for that channel's products.
 * createOrder checks that the product offers the requested channel and then posts a signed order
 * request through CreateOrderTask, whose result reaches the callback on the UI thread.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.PayDialog;
import com.wa.sdk.wa.ProductInfo;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    /**
     * Created lazily by getInstance under the class lock, so every caller shares the same caches,
     * throttle flag and loading dialog.
     */
    private static PayManager instance = null;
    /**
     * WA product id to product, filled by SkuQueryTask and emptied by clearProducts at the start
     * of each successful query; only products that kept at least one supported channel are stored.
     */
    private final Map<String, ProductInfo> productsById = new HashMap<String, ProductInfo>();
    /**
     * Channel name to every cached channel entry with that name, across all products;
     * fetchProductInfo uses it to send one batch per channel to that channel's pay component.
     */
    private final ConcurrentHashMap<String, List<WASdkPayChannel>> channelsByName = new ConcurrentHashMap<String, List<WASdkPayChannel>>();
    /**
     * Set by processPayChannel just before a request is dispatched to a channel or to PayDialog.
     */
    private ProductInfo currentProduct;
    /**
     * True from the start of a pay() call until ThrottleHandler clears it about one second later;
     * while true, further pay() calls fail with -509.
     */
    private boolean payThrottled = false;
    /**
     * Bound to the main looper, so the flag is cleared on the UI thread whichever thread called
     * pay().
     */
    private final ThrottleHandler throttleHandler = new ThrottleHandler();

    public static PayManager getInstance() {
        // Locking on the class keeps two threads from each creating a manager on first use.
        synchronized (PayManager.class) {
            if (instance == null)
                instance = new PayManager();
            return instance;
        }
    }

    private PayManager() {
    }

    /**
     * Sets the flag and schedules message 0 one second ahead. If a message is already pending, no
     * new one is queued, so the earlier timer clears the flag: a call at 0.8 s after a
     * cleared-but-pending window can end up throttled for only 0.2 s.
     */
    private void startThrottle() {
        payThrottled = true;
        if (throttleHandler.hasMessages(0)) {
            return;
        }
        throttleHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Called from the main-looper handler, or directly by pay() when the product id is empty so
     * the caller may retry at once.
     */
    private void clearThrottle() {
        payThrottled = false;
    }

    /**
     * Delegates to PayDialog so any pay dialog still open is closed on reset.
     */
    protected void onReset() {
        PayDialog.closeCurrent();
    }

    /**
     * True before the first successful product query and also after a successful query that
     * produced no usable products.
     */
    public boolean hasNoProducts() {
        return productsById.isEmpty();
    }

    /**
     * Shared by showLoading and hideLoading; at most one loading dialog is tracked at a time.
     */
    private LoadingDialog loadingDialog = null;

    private void processPayChannel(final Activity activity, final String productId, final String extInfo,
                                   final WACallback callback) {
        // The product must be in the cache already; pay() only reaches here after the cache is
        // known to be non-empty.
        ProductInfo productInfo = getProduct(productId);
        // A product with no channels is treated like an unknown one and reported as a 400 error
        // below.
        if (productInfo != null && !productInfo.getChannels().isEmpty()) {
            getInstance().setCurrentProduct(productInfo);
            // With more than one channel the user has to choose, so the choice is left to
            // PayDialog.
            if (productInfo.getChannels().size() > 1) {
                startPayFlow(activity, productId, extInfo, callback);
            } else {
                // Exactly one channel here, so its pay method alone picks the route.
                WASdkPayChannel payChannel = productInfo.getChannels().get(0);
                // Method 1 is a native SDK channel, 2 the GHGP route, 3 the H5 or payment-center
                // route and 99 the sandbox, as assigned during the product query.
                switch (payChannel.getPayMethod()) {
                    case 1:
                        String channel = payChannel.getChannelName();
                        // Only these four native channels are paid for directly through their
                        // component; any other method-1 channel name still goes through PayDialog.
                        if ("GOOGLE".equals(channel)) {
                            payByChannel(channel, activity, productId, extInfo, callback);
                        } else if ("HUAWEI_HMS".equals(channel)) {
                            payByChannel(channel, activity, productId, extInfo, callback);
                        } else if ("NOWGG".equals(channel)) {
                            payByChannel(channel, activity, productId, extInfo, callback);
                        } else if ("APTOIDE".equals(channel)) {
                            payByChannel(channel, activity, productId, extInfo, callback);
                        } else {
                            startPayFlow(activity, productId, extInfo, callback);
                        }
                        break;
                    case 2:
                    case 3:
                    case 99:
                        // Non-native methods are always routed through PayDialog even when they
                        // are the only channel.
                        startPayFlow(activity, productId, extInfo, callback);
                        break;
                    default:
                        if (callback != null) {
                            // Reached only for a method value other than 1, 2, 3 or 99 coming from
                            // the server.
                            callback.onError(400, "Unknown pay method", null, null);
                        }
                        break;
                }
            }
        } else {
            if (null != callback) {
                callback.onError(400, "Unknown error happen when processPayChannel", null, null);
            }
        }
    }

    /**
     * start iab purchase flow
     */
    public void pay(final Activity activity, final String productId, final String extInfo, final WACallback callback) {
        // The login check comes before the throttle, so calls made while logged out neither start
        // nor are blocked by the throttle window.
        String userId = WASdkProperties.getInstance().getUserId();
        if ("-1".equals(userId)) {
            if (callback != null) {
                callback.onError(-202, "Not loginAccount!", null, null);
            }
            return;
        } else if (payThrottled) {
            if (callback != null) {
                callback.onError(-509, "Pay too frequency, please try again later", null, null);
            }
            return;
        }

        // The throttle starts before validation, so any failure below except an empty product id
        // still blocks new calls until the timer fires.
        startThrottle();

        // An empty id is rejected without a catalog query, and the throttle is lifted at once
        // because nothing was started.
        if (StringUtil.isEmpty(productId)) {
            if (callback != null) {
                callback.onError(400, "Pay error: Product id is null!", null, null);
            }
            clearThrottle();
        } else if (hasNoProducts()) {
            getInstance().queryProducts(new WACallback() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(int code, String message, Object data, Throwable throwable) {
                    // SkuQueryTask always passes null as data on error, so the cast yields null
                    // and only code, message and throwable reach the caller.
                    onSkuFailure(code, message, (WASkuResult) data, throwable);
                }

                @Override
                public void onSuccess(int code, String message, Object data) {
                    onSkuSuccess(code, message, (WASkuResult) data);
                }

                public void onSkuSuccess(int code, String message, WASkuResult result) {
                    // A successful query can still leave the cache empty, for example when every
                    // product's channels were filtered out; that case is reported as a failure.
                    if (hasNoProducts()) {
                        if (callback != null) {
                            callback.onError(400, "Pay error: Get Product info failed!", null, null);
                        }
                    } else {
                        // Runs on the UI thread from SkuQueryTask.onPostExecute, after the cache
                        // has been refilled.
                        processPayChannel(activity, productId, extInfo, callback);
                    }
                }

                public void onSkuFailure(int code, String message, WASkuResult data, Throwable throwable) {
                    if (callback != null) {
                        callback.onError(code, message, null, throwable);
                    }
                }
            });
        } else {
            processPayChannel(activity, productId, extInfo, callback);
        }
    }

    public void queryProducts(WACallback callback) {
        // Each call starts a new task; results go to the callback on the UI thread.
        new SkuQueryTask(callback).execute();
    }

    public ProductInfo getProduct(String productId) {
        // Returns null for an unknown id or before the first successful query.
        return productsById.get(productId);
    }

    private class ThrottleHandler extends Handler {
        public ThrottleHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the one posted by startThrottle, clears the throttle.
            if (msg.what == 0) {
                clearThrottle();
            }
            super.handleMessage(msg);
        }
    }

    private class SkuQueryTask extends AsyncTask<Void, Void, WASkuResult> {
        private WACallback callback;

        public SkuQueryTask(WACallback callback) {
            this.callback = callback;
        }

        /**
         * Runs on the background thread. Builds an MD5 signature over the request values in a
         * fixed order ending with the app key, posts the query, and rebuilds both caches from the
         * response. The return code is 200 only when both the HTTP status and the server's own
         * code are 200.
         */
        protected WASkuResult queryProductList(Void... voids) {
            WASkuResult result = new WASkuResult();
            LogUtil.d(SdkConstants.sdkTag, "WASdkIab--Query sku from wa server");

            String ver = WASdkVersion.SDK_VER;
            String sdkType = "android";
            String clid = WASdkProperties.getInstance()
                    .getClientId();
            String appId = WASdkProperties.getInstance()
                    .getSdkAppId();
            String OS = WASdkProperties.getInstance()
                    .getOS();
            String appKey = WASdkProperties.getInstance()
                    .getSdkAppKey();

            // One page of up to 999 records is requested; no further pages are fetched.
            int recordPerPage = 999;
            int page = 1;

            StringBuilder strBuilder = new StringBuilder();
            // The concatenation order is part of the signature; the app key goes into the hash but
            // is never sent as a parameter.
            strBuilder.append(ver).append(sdkType)
                    .append(clid).append(appId).append(OS)
                    .append("android")
                    .append("android")
                    .append(page)
                    .append(recordPerPage)
                    .append(appKey);
            String sign;
            try {
                // A missing MD5 algorithm stops the query before any request is made, leaving the
                // caches as they were.
                sign = WAUtil.getMD5Hex(strBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                result.setCode(400);
                result.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(SdkConstants.sdkTag, "WASdkIab--Query products request sign error:" +
                        LogUtil.getStackTrace(e));
                return result;
            }

            // A TreeMap keeps the parameters in key order when they are iterated.
            Map<String, Object> args = new TreeMap<String, Object>();
            args.put("sdkVer", ver);
            args.put("sdkType", sdkType);
            args.put("clientId", clid);
            args.put("appId", appId);
            args.put("os", OS);
            args.put("runPlatform", "android");
            args.put("gamePlatform", "android");
            args.put("page", page);
            args.put("pageSize", recordPerPage);
            args.put("osign", sign);
            String jsonData;

            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/products.do";
            try {
                HttpResult<String> ret = HttpRequest.httpPostRequest(SdkConstants.sdkTag, url, args);
                jsonData = ret.getResponseData();
                int httpCode = ret.getResponseCode();
                // Any HTTP status other than 200 is reported as code 400; a 200 status with a
                // non-200 server code keeps that code and leaves the caches untouched.
                if (200 == httpCode) {
                    JSONObject json = new JSONObject(jsonData);
                    int code = json.optInt("code");
                    result.setCode(code);
                    if (200 == code) {
                        result.setMessage("Get sku success:" + json.optString("msg"));
                        // Caches are emptied only once the server has answered with code 200, so a
                        // failed query keeps the previous catalog.
                        clearProducts();
                        JSONArray array = json.optJSONArray("productList");
                        if (null != array) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                if (null == object) {
                                    continue;
                                }
                                String sku = object.optString("productId");
                                // Entries without an object or without a productId are skipped
                                // rather than failing the whole list.
                                if (StringUtil.isEmpty(sku)) {
                                    continue;
                                }
                                JSONArray channelArray = object.optJSONArray("payChannel");
                                // A product with a missing or empty payChannel array is dropped
                                // before any object is built for it.
                                if (null != channelArray && channelArray.length() != 0) {
                                    int amount = object.optInt("gameCurrencyAmount");
                                    String productName = object.optString("productName", "");
                                    String productDesc = object.optString("productDesc", "");
                                    ProductInfo productInfo = new ProductInfo();
                                    productInfo.setProductId(sku);
                                    productInfo.setProductName(productName);
                                    productInfo.setProductDesc(productDesc);
                                    productInfo.setAmount(amount);
                                    WASkuDetails detail = new WASkuDetails();
                                    detail.setSku(sku);
                                    detail.setTitle(productName);
                                    detail.setDescription(productDesc);
                                    // The detail is built up front but added to the result only if
                                    // at least one channel survives the filtering below.
                                    detail.setVirtualCoinAmount(amount);
                                    // channel info
                                    for (int m = 0; m < channelArray.length(); m++) {
                                        // getJSONObject, getInt and getString throw JSONException
                                        // when a key is missing, which ends the whole parse with
                                        // code -205; products cached before that entry stay
                                        // cached.
                                        JSONObject channelJson = channelArray.getJSONObject(m);
                                        int status = channelJson.getInt("status");
                                        // Only channels with status 1 are considered; all others
                                        // are ignored.
                                        if (1 == status) {
                                            WASdkPayChannel channel = new WASdkPayChannel();
                                            channel.setChannelId(channelJson.getInt("id"));
                                            String name = channelJson.getString("name");
                                            channel.setChannelName(name);
                                            channel.setPayMethod(channelJson.getInt("method"));
                                            channel.setChannelStatus(channelJson.getInt("status"));
                                            channel.setLogoUrl(channelJson.getString("logoUrl"));
                                            channel.setChannelProductId(channelJson.getString("channelProductId"));
                                            channel.setWaProductId(sku);
                                            channel.setGameCurrencyAmount(amount);
                                            // When the online parameter isRechargeCenterPay is 1
                                            // or 2, the H5 channel is turned into
                                            // WA_PAYMENT_CENTER with method 3 and the
                                            // recharge-center icon; otherwise it keeps its server
                                            // values.
                                            if ("H5_PLATFORM".equals(name)) {  //h5 pay
                                                // replace h5 param
                                                WAParameterResult parameterResult = WASdkOnlineParameter
                                                        .getInstance().getClientParameter();
                                                int isRechargeCenterPay = parameterResult
                                                        .getIsRechargeCenterPay();
                                                boolean enableRechargeCenter = isRechargeCenterPay == 1 || isRechargeCenterPay == 2;
                                                if (enableRechargeCenter) {
                                                    channel.setChannelName("WA_PAYMENT_CENTER");
                                                    channel.setPayMethod(3);
                                                    channel.setLogoUrl(parameterResult.getRechargeCenterIcon());
                                                }
                                            }
                                            // WA sandbox payment channel
                                            if ("WA_SANDBOX".equals(name)) {
                                                channel.setPayMethod(99);
                                            }
                                            // check support capability
                                            boolean isSupportSdkPay = channel.getPayMethod() == 1
                                                    && WASdkProperties.getInstance()
                                                    .isComponentSupported(name, "PAY");
                                            boolean isSupportGhgpPay = channel.getPayMethod() == 2
                                                    && WASdkProperties.getInstance()
                                                    .isComponentSupported("GHGP", "PAY");
                                            boolean isSupportH5 = channel.getPayMethod() == 3;
                                            boolean isSupportSandbox = channel.getPayMethod() == 99;
                                            if (isSupportSdkPay || isSupportGhgpPay ||
                                                    isSupportH5 || isSupportSandbox) {
                                                // A kept channel goes both into the product and into
                                                // channelsByName, so the two caches stay in step.
                                                productInfo.addChannel(channel);
                                                cacheChannel(channel);
                                            }
                                        }
                                    }
                                    // Products whose channels were all filtered out are neither
                                    // cached nor returned.
                                    if (productInfo.getChannels().size() > 0) {
                                        result.add(detail);
                                        cacheProduct(productInfo);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Query inventory failed: " + "http request error");
                    LogUtil.e(SdkConstants.sdkTag, "WASdkIab--Query inventory failed: " + "http " +
                            "request error");
                }
            } catch (IOException e) {
                // Network and JSON failures share code -205 and carry the exception to the caller
                // through the result.
                result.setCode(-205);
                result.setMessage("Query inventory failed: " + "Exception--" + e.getMessage());
                result.setException(e);
                LogUtil.e(SdkConstants.sdkTag, "WASdkIab--Query product list, Exception:" + LogUtil
                        .getStackTrace(e));
            } catch (JSONException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: " + "Exception--" + e.getMessage());
                result.setException(e);
                LogUtil.e(SdkConstants.sdkTag, "WASdkIab--Query product list, Exception:" +
                        LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected WASkuResult doInBackground(Void... params) {
            return queryProductList(params);
        }

        @Override
        protected void onCancelled() {
            // Forwards cancellation to the caller as onCancel.
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WASkuResult result) {
            deliverResult(result);
        }

        /**
         * this method will be called on UI thread
         */
        protected void deliverResult(WASkuResult result) {
            // The result is delivered here on the UI thread.
            super.onPostExecute(result);
            // A cancelled task reports onCancel even if a result was produced.
            if (isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (result.getCode() != 200) {
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getMessage(), null, result.getException());
                    }
                } else {
                    // Fetching channel-side product details is started before the caller hears of
                    // success, so the caller's callback runs while those fetches are queued.
                    fetchProductInfo();
                    if (callback != null) {
                        callback.onSuccess(result.getCode(), result.getMessage(), result);
                    }
                }
            }
        }
    }

    /**
     * Called from the background query thread after a successful server response.
     */
    private void clearProducts() {
        productsById.clear();
        channelsByName.clear();
    }

    private void cacheProduct(ProductInfo productInfo) {
        synchronized (productsById) {
            productsById.put(productInfo.getProductId(), productInfo);
        }
    }

    /**
     * Appends to the list stored under the channel's name, creating the list on first use; a null
     * channel is ignored.
     */
    private void cacheChannel(WASdkPayChannel payChannel) {
        if (null == payChannel) {
            return;
        }

        // The lock makes the read, append and put a single step, so two threads caching the same
        // channel name do not lose an entry.
        synchronized (channelsByName) {
            List<WASdkPayChannel> channelList = channelsByName.get(payChannel.getChannelName());
            if (null == channelList) {
                channelList = new ArrayList<WASdkPayChannel>();
            }
            channelList.add(payChannel);
            channelsByName.put(payChannel.getChannelName(), channelList);
        }
    }

    /**
     * Runs on the UI thread after a successful query. Snapshots the channel map and queues one
     * executor task per channel name, so each pay component receives all of its channel entries in
     * one call.
     */
    private void fetchProductInfo() {
        if (channelsByName.isEmpty()) {
            return;
        }

        // Iterating a copy of the map keeps the loop unaffected if the caches are changed
        // meanwhile; the copy shares the same list objects.
        Map<String, List<WASdkPayChannel>> copy = new HashMap<String, List<WASdkPayChannel>>(channelsByName);
        Set<String> channelNames = copy.keySet();
        for (final String channelName : channelNames) {
            final List<WASdkPayChannel> list = copy.get(channelName);
            if (list.isEmpty()) {
                continue;
            }

            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    // The component is created on the executor thread; if none can be loaded for
                    // the channel name, that channel's batch is skipped with a log line.
                    WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                    if (null == pay) {
                        LogUtil.v(SdkConstants.sdkTag, "WASdkIab--Pay api not supported for " + channelName + " platform : " +
                                "load api failed");
                        return;
                    }
                    pay.fetchProductInformationForIds(list);
                }
            });
        }
    }

    public void setCurrentProduct(ProductInfo product) {
        this.currentProduct = product;
    }


    /**
     * Leaves channel choice and the rest of the flow to PayDialog with the caller's callback.
     */
    private void startPayFlow(Activity activity, String productId, String extInfo, WACallback callback) {
        PayDialog.showPayDialog(activity, productId, extInfo, callback);
    }

    /**
     * Checks that the product is cached and offers the named channel, then starts CreateOrderTask.
     * The product's name and description come from the cache; the amount and currency come from
     * the caller, and the amount is passed on as micros.
     */
    void createOrder(final String channel, final String productId, final long productAmount, final String currency,
                     String extInfo, String sdkExtInfo, final WACallback callback) {
        ProductInfo product = getProduct(productId);
        if (product == null) {
            if (callback != null) {
                callback.onError(400, "Pay failed: product not found", null, null);
            }
            return;
        } else {
            boolean support = false;
            // Matching is by exact channel name, so a channel renamed during the query, such as
            // WA_PAYMENT_CENTER, must be passed under its new name.
            for (WASdkPayChannel sdkPayChannel : product.getChannels()) {
                if (channel.equals(sdkPayChannel.getChannelName())) {
                    support = true;
                    break;
                }
            }
            if (!support) {
                if (callback != null) {
                    callback.onError(400, String.format("Product \"%1s\" is not supported by pay channel %2s", product, channel), null, null);
                }
                return;
            }
        }

        new CreateOrderTask(channel, productId, product.getProductName(), product.getProductDesc(), productAmount, currency, extInfo, sdkExtInfo,
                callback).execute();
    }

    /**
     * Static, so it holds only the values copied in by its constructor rather than the manager.
     */
    private static class CreateOrderTask extends AsyncTask<String, Void, WAPayOrderResult> {
        private String channel = null;
        private String productId = null;
        private String productName = null;
        private String productDesc = null;
        private long amountMicros = 0;
        private String currencyCode = null;
        private String extInfo = null;
        private String sdkExtInfo = null;
        private WACallback callback = null;

        CreateOrderTask(String channel, String productId, String productName, String productDesc, long amountMicros, String currencyCode,
                        String extInfo, String sdkExtInfo, WACallback callback) {
            this.channel = channel;
            this.productId = productId;
            this.productName = productName;
            this.productDesc = productDesc;
            this.amountMicros = amountMicros;
            this.currencyCode = currencyCode;
            // Null extra-info values become empty strings, so they add nothing to the signature
            // and are sent as empty parameters.
            this.extInfo = (extInfo == null ? "" : extInfo);
            this.sdkExtInfo = (sdkExtInfo == null ? "" : sdkExtInfo);
            this.callback = callback;
        }

        /**
         * Runs on the background thread. Signs the order with MD5 over the values in a fixed
         * order, posts it, and copies the server code and message into the result.
         */
        protected WAPayOrderResult requestOrder(String... params) {
            WAPayOrderResult result = new WAPayOrderResult();
            result.setProductId(productId);
            result.setProductName(productName);
            result.setProductDesc(productDesc);
            result.setExtInfo(extInfo);

            String userId = WASdkProperties.getInstance().getUserId();
            String gameUserId = WASdkProperties.getInstance().getGameUserId();
            String serverId = WASdkProperties.getInstance().getServerId();
            String channelId = WASdkProperties.getInstance().getChannel();
            String collectionInfo = WASdkProperties.getInstance().getCollectionInfo();
            String nickName = WASdkProperties.getInstance().getGameUserNickname();
            String puserName = WASdkProperties.getInstance().getPlatformUserName();

            String version = WASdkVersion.SDK_VER;
            String sdkType = "android";
            String appId = WASdkProperties.getInstance().getSdkAppId();
            String appkey = WASdkProperties.getInstance().getSdkAppKey();
            String OS = WASdkProperties.getInstance().getOS();
            StringBuilder signStrBuilder = new StringBuilder();
            // The order of this concatenation defines the signature; the app key is included in
            // the hash but not sent.
            signStrBuilder.append(appId).append(appkey).append(channel)
                    .append(WASdkProperties.getInstance().getClientId()).append(currencyCode).append(extInfo).append(amountMicros)
                    .append(productId).append(version).append(sdkType)
                    .append(OS).append("android").append("android")
                    .append(serverId).append(gameUserId).append(nickName).append(puserName)
                    .append(userId);
            // The channel id is signed only when it is non-empty, matching the cpsChannel
            // parameter below, which is sent under the same condition.
            if (!StringUtil.isEmpty(channelId)) {
                signStrBuilder.append(channelId);
            }
            signStrBuilder.append(collectionInfo).append(sdkExtInfo);

            String orderData;
            String sign;
            try {
                sign = WAUtil.getMD5Hex(signStrBuilder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "WASdkIab--Create order request sign error:" + LogUtil.getStackTrace(e));
                result.setCode(400);
                result.setMessage("Get md5 sign error");
                return result;
            }

            try {
                Map<String, Object> args = new TreeMap<String, Object>();
                args.put("sdkVer", version);
                args.put("sdkType", sdkType);
                args.put("os", OS);
                args.put("runPlatform", "android");
                args.put("gamePlatform", "android");
                args.put("clientId", WASdkProperties.getInstance().getClientId());
                args.put("appId", appId);
                args.put("userId", userId);
                args.put("gameUserId", gameUserId);
                args.put("nickName", nickName);
                args.put("puserName", puserName);
                args.put("serverId", serverId);
                args.put("channel", channel);
                args.put("productId", productId);
                args.put("productName", productName);
                args.put("orderAmountMicros", amountMicros);
                args.put("currencyCode", currencyCode);
                args.put("extInfo", extInfo);
                if (!StringUtil.isEmpty(channelId)) {
                    args.put("cpsChannel", channelId);
                }
                args.put("osign", sign);
                args.put("collectionInfo", collectionInfo);
                args.put("sdkExtInfo", sdkExtInfo);

                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v9/pay/create_order.do";
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag, url, args);
                if (200 == httpResult.getResponseCode()) {
                    orderData = httpResult.getResponseData();
                    JSONObject json = new JSONObject(orderData);
                    int code = json.optInt("code");
                    result.setCode(code);
                    result.setMessage(json.optString("msg"));
                    // Order data is read from the response for codes 200 and 4046, but only 200 is
                    // reported as success in deliverResult; a 4046 result reaches onError with its
                    // data filled.
                    if (200 == code || 4046 == code) {
                        result.setDataFromJSONObject(json);
                    }
                } else {
                    // Non-200 HTTP statuses become code 400 with the status and its message in the
                    // text.
                    result.setCode(400);
                    result.setMessage("Http request error: " + httpResult.getResponseCode() +
                            "--" + httpResult.getResponseMessage());
                }
            } catch (IOException e) {
                // IO and JSON failures both become code 400 with the exception text as the
                // message.
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.sdkTag, "WASdkIab--" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.sdkTag, "WASdkIab--" + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected WAPayOrderResult doInBackground(String... params) {
            return requestOrder(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAPayOrderResult result) {
            deliverResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * this method will be called on UI thread
         */
        protected void deliverResult(WAPayOrderResult result) {
            // Only server code 200 counts as success; every other code goes to onError with the
            // result attached, and some of them also raise a toast.
            if (result.getCode() == 200) {
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            } else {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
                showErrorToast(result.getCode(), result.getMessage());
            }
        }

        private void showErrorToast(int code, String msg) {
            // Only these server codes show the server's message as a short toast, using the
            // application context so no activity is needed.
            switch (code) {
                case 4065:
                case 4066:
                case 4067:
                case 4070:
                case 4071:
                case 4081:
                    Context context = WASdkProperties.getInstance().getApplicationContext();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    private void payByChannel(final String channel, final Activity activity, final String productId, final String extInfo,
                              final WACallback callback) {
        // The channel must be registered as supported before a component is created; both this
        // check and a null component give -102.
        if (!WASdkProperties.getInstance().isComponentSupported(channel, "PAY")) {
            if (callback != null) {
                callback.onError(-102, "Pay api not supported for " + channel + " platform", null, null);
            }
            return;
        }

        final WAIPay apiImpl = (WAIPay) WAComponentFactory.createComponent(channel, "PAY");
        if (apiImpl == null) {
            if (callback != null) {
                callback.onError(-102, "Pay api not supported for " + channel + " platform", null, null);
            }
            return;
        }

        // The loading dialog is shown before handing off to the component and is hidden in each of
        // the three callback paths below.
        showLoading(activity);
        // The wrapper hides the loading dialog first and then forwards the outcome to the caller
        // unchanged.
        apiImpl.pay(activity, productId, extInfo, new WACallback() {
            @Override
            public void onCancel() {
                hideLoading();
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, Object data, Throwable throwable) {
                // The cast assumes the component passes a WAPurchaseResult or null as error data.
                onPurchaseError(code, message, (WAPurchaseResult) data, throwable);
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                onPurchaseSuccess(code, message, (WAPurchaseResult) data);
            }

            public void onPurchaseError(int code, String message, WAPurchaseResult data, Throwable throwable) {
                hideLoading();
                if (callback != null) {
                    callback.onError(code, message, data, throwable);
                }
            }

            public void onPurchaseSuccess(int code, String message, WAPurchaseResult data) {
                hideLoading();
                if (callback != null) {
                    callback.onSuccess(code, message, data);
                }
            }
        });
    }

    private void showLoading(Context context) {
        // Nothing is shown for a null context or while a tracked dialog is still showing, so
        // repeated calls do not stack dialogs.
        if (context != null && (loadingDialog == null || !loadingDialog.isShowing())) {
            loadingDialog = LoadingDialog.showLoadingDialog(
                    context,
                    null,
                    true,
                    false,
                    null
            );
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            // Clearing the reference lets the next showLoading create a fresh dialog; calling this
            // with no dialog shown does nothing.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
