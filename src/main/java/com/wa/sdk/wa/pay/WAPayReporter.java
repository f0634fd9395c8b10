/*
 * Sends purchase results to the SDK server and keeps unsent ones until the server accepts them.
 * Pending orders are keyed by order id, both in an in-memory map and in a shared-preferences file.
 * initialize must come first: reportPurchase throws before it, and initialize reloads that file on
 * a background thread and resubmits each order. Each report is an AsyncTask that signs the fields
 * with MD5 and posts them. Code 200 removes the order from both caches and 4019 stops retrying.
 * With retry on, any other code stores the order and queues a delayed Handler message keyed by its
 * order id.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.observer.WAPayReportObservable;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.SdkConstants;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAB上报工具类
 */
public class WAPayReporter{

	private static WAPayReporter instance;

	private final WAPayReportObservable observable = new WAPayReportObservable();
	/**
	 * Pending orders by order id; the network observer and RetryHandler read it to resend.
	 */
	private final Map<String, WAPayReportBean> memoryCache = new HashMap<>();
	/**
	 * Null until initialize runs, so both disk-cache methods need initialize first.
	 */
	private WASharedPrefHelper sharedPrefHelper;
	/**
	 * Messages use what 1 and the order id as obj; Handler compares obj by reference, so the same
	 * String instance must be passed to find or cancel a message.
	 */
	private final RetryHandler retryHandler = new RetryHandler();
	private boolean initialized = false;

	private WANetworkObserver networkObserver = new WANetworkObserver(){

		@Override
		public void onNetworkStateChanged(boolean connected, NetworkInfo info, NetworkInfo prevInfo){
			// Only when the network is connected and orders are pending.
			if(connected && !memoryCache.isEmpty()){
				for(Object key : memoryCache.keySet()){
					// Orders that already have a delayed retry queued are left to that message.
					if(!retryHandler.hasMessages(1, key)){
						// Resent with retry on, so a failure schedules the next attempt.
						reportPurchase(memoryCache.get(key), true, null);
					}
				}
			}
		}
	};

	public static WAPayReporter getInstance(){
		// Locking on the class means concurrent first calls create only one instance.
		synchronized(WAPayReporter.class){
			if(instance == null){
				instance = new WAPayReporter();
			}
		}
		return instance;
	}

	/**
	 * 如果已发送，取消本地已发送重试任务
	 * @param orderId 订单号
	 */
	public void cancelRetryIfNeeded(String orderId){
		synchronized(retryHandler){
			if(retryHandler.hasMessages(1, orderId)){
				retryHandler.removeMessages(1, orderId);
			}
		}
	}

	/**
	 * 订单从SP中删除
	 * @param orderId 订单号
	 */
	public void deleteFromDiskCache(String orderId){
		sharedPrefHelper.remove(orderId);
	}

	/**
	 * 订单从内存中删除
	 * @param orderId 订单号
	 */
	public void deleteFromMemoryCache(String orderId){
		synchronized(memoryCache){
			memoryCache.remove(orderId);
		}
	}

	/**
	 * 获取内存中的上报缓存
	 */
	public Map<String,WAPayReportBean> getPayReporterMemoryCache(){
		// Returns the live map, not a copy, so changes through it affect what is resent.
		return memoryCache;
	}

	/**
	 * 初始化
	 */
	public void initialize(Context context){
		// Later calls are ignored, including calls with a different context.
		if(!initialized){
			WANetworkManager.getInstance().registerNetworkObserver(networkObserver);
			// Every key in this preferences file is an order id and every value is that order's
			// JSON.
			sharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_iab_report_cache");
			restoreFromDiskCache();
			initialized = true;
		}
	}

	/**
	 * 支付通知回调注册
	 * @param observer 观察者
	 */
	public void registerReportObserver(WAPayReportObserver observer){
		synchronized(observable){
			// Registering the same observer twice has no effect.
			if(!observable.containsObserver(observer)){
				observable.registerObserver(observer);
			}
		}
	}

	/**
	 * 向SDK服务器发送支付通知
	 * @param bean 订单对象
	 * @param retry 是否重试
	 * @param callback 回调
	 */
	public void reportPurchase(WAPayReportBean bean, boolean retry, WACallback<WAPayReportResult> callback){
		if(!initialized){
			throw new IllegalStateException("Reporter uninitialized!");
		}
		// Any queued retry for this order is dropped, since this call sends it now.
		cancelRetryIfNeeded(bean.getOrderId());
		// A fresh bean for a cached order takes over the cached retry interval, so the backoff
		// keeps growing.
		if(memoryCache.containsKey(bean.getOrderId())){
			WAPayReportBean obj = memoryCache.get(bean.getOrderId());
			if(obj != null){
				bean.setDuration(obj.getDuration());
			}
		}
		// When offline, the order is cached and the callback gets 400 at once; no retry message is
		// queued, and the network observer resends it on reconnect.
		if(WANetworkManager.getInstance().isNetworkConnected()){
			new ReportTask(bean, retry, callback).execute();
		}else{
			LogUtil.w(SdkConstants.sdkTag, "Network unavailable");
			saveToMemoryCache(bean);
			saveToDiskCache(bean);
			if(callback != null){
				callback.onError(400, "Pay report error, no network found", null, null);
			}
		}
	}

	/**
	 * 发送重试任务
	 */
	public void retryReport(WAPayReportBean bean){
		synchronized(retryHandler){
			if(!retryHandler.hasMessages(1, bean.getOrderId())){
				// The delay is the bean's current duration in ms; if a message is already queued
				// for this order, it keeps its own delay.
				retryHandler.sendMessageDelayed(retryHandler.obtainMessage(1, bean.getOrderId()), bean.getDuration());
			}
		}
	}

	/**
	 * 订单存入SP
	 */
	public void saveToDiskCache(WAPayReportBean bean){
		// Orders with status 1 are not written to disk, though they may still sit in memory.
		if(1 == bean.getOrderStatus()){
			return;
		}
		sharedPrefHelper.saveString(bean.getOrderId(), bean.toJSON());
	}

	/**
	 * 订单存入内存
	 */
	public void saveToMemoryCache(WAPayReportBean bean){
		synchronized(memoryCache){
			memoryCache.put(bean.getOrderId(), bean);
		}
	}

	/**
	 * 根据当前间隔计算下一次间隔
	 */
	public static long getDuration(long duration){
		// Worked values: 30 s gives 1 min, 2 min gives 5 min, 10 min gives 15 min, 29 min gives 34
		// min, and 40 min gives 30 min.
		if(duration < 1 * 60 * 1000){
			return 1 * 60 * 1000;
		}else if(duration < 5 * 60 * 1000){
			return 5 * 60 * 1000;
		}else if(duration < 30 * 60 * 1000){
			return duration + 5 * 60 * 1000;
		}else{
			return 30 * 60 * 1000;
		}
	}

	/**
	 * 取消支付结果观察者注册
	 */
	public void unregisterReportObserver(WAPayReportObserver observer){
		synchronized(observable){
			if(observable.containsObserver(observer)){
				observable.unregisterObserver(observer);
			}
		}
	}

	/**
	 * 从sp中恢复未发送的支付通知并重新上报
	 */
	private void restoreFromDiskCache(){
		new Thread(new Runnable(){

			@Override
			public void run(){
				// Runs off the main thread, so the preferences read does not block the caller of
				// initialize.
				Map<String, ?> allOrder = sharedPrefHelper.getAll();
				for(String orderId : allOrder.keySet()){
					// The cast relies on saveToDiskCache writing only strings to this file.
					String json = (String) allOrder.get(orderId);
					if(!StringUtil.isEmpty(json)){
						WAPayReportBean reportItem = WAPayReportBean.fromJSON(json);
						// Entries that fail to parse are skipped but stay in the file.
						if(reportItem == null){
							continue;
						}
						saveToMemoryCache(reportItem);
						reportPurchase(reportItem, true, null);
					}
				}
			}
		}).start();
	}

	/**
	 * Makes one signed POST for a bean on a background thread; the result is applied on the main
	 * thread in onPostExecute.
	 */
	private class ReportTask extends AsyncTask<Void,Void,WAPayReportResult>{

		private WAPayReportBean bean;
		private boolean retry;
		private WACallback<WAPayReportResult> callback;

		public ReportTask(WAPayReportBean bean, boolean retry, WACallback<WAPayReportResult> callback){
			this.bean = bean;
			this.retry = retry;
			this.callback = callback;
		}

		@Override
		protected WAPayReportResult doInBackground(Void... urls){
			WAPayReportResult reportResponse = new WAPayReportResult();
			// Null values become "" so that they add nothing to the signature string and are sent
			// empty.
			String trxId = StringUtil.isEmpty(bean.getPlatformOrderId()) ? "" : bean.getPlatformOrderId();
			String trxToken = StringUtil.isEmpty(bean.getPlatformPayToken()) ? "" : bean.getPlatformPayToken();
			String extVerifyInfo = bean.getExtra("extVerifyInfo") == null ? "" : String.valueOf(bean.getExtra("extVerifyInfo"));
			String channelPayType = bean.getExtra("channelPayType") == null ? "" : String.valueOf(bean.getExtra("channelPayType"));
			StringBuilder builder = new StringBuilder();
			// osign is the MD5 of these values joined in exactly this order; the app key is part
			// of the hash but is not sent as a parameter. Any change to the order or the fields
			// changes osign.
			builder.append(WASdkProperties.getInstance().getSdkAppId()).append(WASdkProperties.getInstance().getSdkAppKey())
					.append(bean.getPlatform()).append(channelPayType)
					.append(WASdkProperties.getInstance().getClientId()).append(bean.getOrderId()).append(extVerifyInfo)
					.append(bean.getPriceAmountMicros()).append(WASdkVersion.SDK_VER).append("android")
					.append(WASdkProperties.getInstance().getOS()).append("androidandroid").append(bean.getServerId())
					.append(bean.getGameUserId()).append(bean.getOrderStatus()).append(trxId).append(trxToken).append(bean.getUserId())
					.append(bean.getChannelProductId());
			String osign = "";
			try{
				osign = WAUtil.getMD5Hex(builder.toString());
			}catch(NoSuchAlgorithmException e){
				// A signing failure is reported as code 400, which takes the default branch in
				// onPostExecute.
				reportResponse.setCode(400);
				reportResponse.setOrderStatus(bean.getOrderStatus());
				reportResponse.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));
				LogUtil.e(SdkConstants.sdkTag, "Report purchase request sign error:" + LogUtil.getStackTrace(e));
				return reportResponse;
			}

			Map params = new HashMap();
			params.put("appId", WASdkProperties.getInstance().getSdkAppId());
			params.put("clientId", WASdkProperties.getInstance().getClientId());
			params.put("sdkVer", WASdkVersion.SDK_VER);
			params.put("sdkType", "android");
			params.put("runPlatform", "android");
			params.put("gamePlatform", "android");
			params.put("os", WASdkProperties.getInstance().getOS());
			params.put("channel", bean.getPlatform());
			params.put("channelPayType", channelPayType);
			params.put("gameUserId", bean.getGameUserId());
			params.put("userId", bean.getUserId());
			params.put("serverId", bean.getServerId());
			params.put("payAmountMicros", bean.getPriceAmountMicros());
			params.put("orderId", bean.getOrderId());
			params.put("trxId", trxId);
			params.put("trxToken", trxToken);
			params.put("extVerifyInfo", extVerifyInfo);
			params.put("status", bean.getOrderStatus());
			params.put("channelProductId", bean.getChannelProductId());
			params.put("osign", osign);
			try{
				HttpResult<String> postRequestResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
						WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v10/pay/pay_result.do", params);
				String response = postRequestResult.getResponseData();
				// Only on HTTP 200 does the server's own code pick the branch; optInt gives 0 for
				// a missing code, which falls to the default branch.
				if(200 == postRequestResult.getResponseCode()){
					JSONObject jsonObject = new JSONObject(response);
					int statusCode = jsonObject.optInt("code");
					String message = jsonObject.optString("msg");
					int orderStatus = jsonObject.optInt("status");
					int noPostEvent = jsonObject.optInt("noPostEvent");
					reportResponse.setCode(statusCode);
					reportResponse.setMessage(message);
					reportResponse.setOrderStatus(orderStatus);
					reportResponse.setNoPostEvent(noPostEvent);
				}else{
					// The error body is parsed as JSON too; a body that is not JSON throws and
					// ends up in the catch with code 400.
					JSONObject jsonObject = new JSONObject(response);
					int errorCode = jsonObject.optInt("code");
					String errorMsg = jsonObject.optString("message");
					reportResponse.setCode(400);
					reportResponse.setOrderStatus(bean.getOrderStatus());
					reportResponse.setMessage("Report purchase http request error: " + errorCode + "--" + errorMsg);
					LogUtil.e(SdkConstants.sdkTag, "Report purchase, http request error, response code:" + errorMsg);
				}
			}catch(IOException | JSONException e){
				reportResponse.setCode(400);
				reportResponse.setOrderStatus(bean.getOrderStatus());
				reportResponse.setMessage("Report purchase，Exception：" + LogUtil.getStackTrace(e));
				LogUtil.e(SdkConstants.sdkTag, "Report purchase，Exception：" + LogUtil.getStackTrace(e));
			}
			return reportResponse;
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
			if(callback != null){
				callback.onCancel();
			}
		}

		@Override
		protected void onPostExecute(WAPayReportResult result){
			super.onPostExecute(result);
			// The code is either the server's body code or the local 400 set above.
			switch(result.getCode()){
				case 200:
					// The server's status and noPostEvent are copied onto the bean before
					// observers and the callback see it.
					bean.setOrderStatus(result.getOrderStatus());
					bean.setNoPostEvent(result.getNoPostEvent());
					deleteFromMemoryCache(bean.getOrderId());
					deleteFromDiskCache(bean.getOrderId());
					observable.notifyReportSuccess(bean);
					if(callback != null){
						callback.onSuccess(200, result.getMessage(), result);
					}
					break;
				// An invalid order id gets no retry; observers are told that no retry will follow.
				case 4019:
					LogUtil.w(SdkConstants.sdkTag, "支付通知返回无效订单号，属于异常订单，不再重试上报");
					observable.notifyReportError(bean, false);
					if(callback != null){
						callback.onError(400, result.getMessage(), result, null);
					}
					break;
				default:
					// Without retry, nothing is cached or scheduled and only the error is
					// reported.
					if(retry){
						long purchaseTime = bean.getPurchaseTime();
						// 7 days is 604,800,000 ms; older orders are removed from both caches
						// without notifying observers or the callback.
						if(System.currentTimeMillis() - purchaseTime > 7 * 24 * 60 * 60 * 1000L){
							deleteFromMemoryCache(bean.getOrderId());
							deleteFromDiskCache(bean.getOrderId());
							return;
						}
						// The next interval is derived from the current one before the bean is
						// saved, so the cache keeps the grown delay.
						bean.setDuration(WAUtil.getNextReportPaymentDuration(bean.getDuration()));
						// The bean is saved to memory before the retry is queued, because
						// RetryHandler looks the order up in memoryCache.
						saveToMemoryCache(bean);
						saveToDiskCache(bean);
						retryReport(bean);
					}
					observable.notifyReportError(bean, retry);
					if(callback != null){
						callback.onError(400, result.getMessage(), result, null);
					}
					break;
			}
		}
	}

	private class RetryHandler extends Handler{

		@Override
		public void handleMessage(Message msg){
			// Fires a delayed retry by looking up the order id in memoryCache, so an order removed
			// in the meantime is not resent.
			super.handleMessage(msg);
			if(msg.what == 1){
				WAPayReportBean bean = memoryCache.get(msg.obj);
				if(bean != null){
					reportPurchase(bean, true, null);
				}
			}
		}
	}
}
