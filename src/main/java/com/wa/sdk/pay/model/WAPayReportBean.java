/*
 * Carries the data of one payment report (platform, user, server, order, amounts, virtual coins
 * and status) plus a free-form extras map. It converts itself to and from a JSON string. Both
 * toJSON and fromJSON go through BeanRefUtil's field-value map, so the JSON keys are whatever keys
 * that map uses for the fields. Unset string fields start at "" or "-1", and purchaseTime starts
 * at the moment the bean is constructed.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WAPayReportBean {
	/**
	 * 平台标识
	 */
	private String platform = "";
	/**
	 * 平台订单ID
	 */
	private String platformOrderId = "";
	/**
	 * 支付凭证
	 */
	private String platformPayToken   = "";
	/**
	 * 用户id
	 */
	private String userId = "-1";
	/**
	 * 游戏用户id
	 */
	private String gameUserId =  "-1";
	/**
	 * 区服id
	 */
	private String serverId = "-1";
	/**
	 * 产品价格微分单位
	 */
	private long defaultAmountMicros;
	/**
	 * 默认货币简码
	 */
	private String defaultCurrency;
	/**
	 * 商品价格微分单位
	 */
	private long priceAmountMicros;
	/**
	 * 用户订单id
	 */
	private String orderId = "";
	/**
	 * 用户付费时间
	 */
	private long purchaseTime = System.currentTimeMillis();
	/**
	 * 用户付费耗时
	 */
	private long duration = 0;
	/**
	 * 用户订单状态
	 */
	private int orderStatus;

	/**
	 * 充值成功获取的虚拟币数量
	 */
	private long virtualCoinAmount;

	/**
	 * 虚拟币币种简码
	 */
	private String virtualCurrency;

	/**
	 * 商品name
	 */
	private String productName;

	/**
	 * 渠道产品ID
	 */
	private String channelProductId;

	/**
	 * 不发送推送事件
	 */
	private int noPostEvent = 0;

	/**
	 * Filled only through putExtra; entries are printed by toString but, being a Map, this field
	 * is skipped by toJSON if the field map includes it.
	 */
	private Map<String,Object>mExtras = new HashMap<String, Object>();


	/**
	 * Leaves every field at its declared default; fromJSON relies on this to get a bean whose
	 * field map supplies the key set.
	 */
	public WAPayReportBean() {

	}

	/**
	 * platformOrderId, platformPayToken, gameUserId, defaultCurrency, productName and
	 * channelProductId are not parameters here and keep their declared defaults, and purchaseTime
	 * is the time of this call.
	 */
	public WAPayReportBean(String platform,
						   String userId,
						   String serverId,
						   String orderId,
						   long defaultAmountMicros,
						   long priceAmountMicros,
						   long virtualCoinAmount,
						   String virtualCurrency,
						   int orderStatus) {
		this.platform = platform;
		this.userId = userId;
		this.serverId = serverId;
		this.orderId = orderId;
		this.defaultAmountMicros = defaultAmountMicros;
		this.priceAmountMicros = priceAmountMicros;
		this.orderStatus = orderStatus;
		this.virtualCoinAmount = virtualCoinAmount;
		this.virtualCurrency = virtualCurrency;

	}


	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformOrderId() {
		return platformOrderId;
	}

	public void setPlatformOrderId(String platformOrderId) {
		this.platformOrderId = platformOrderId;
	}

	public String getPlatformPayToken() {
		return platformPayToken;
	}

	public void setPlatformPayToken(String platformPayToken) {
		this.platformPayToken = platformPayToken;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public void setGameUserId(String gameUserId) {
		this.gameUserId = gameUserId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public void setPriceAmountMicros(long priceAmountMicros) {
		this.priceAmountMicros = priceAmountMicros;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public long getDuration() {
		return duration;
	}

	public long getDefaultAmountMicros() {
		return defaultAmountMicros;
	}

	public void setDefaultAmountMicros(long defaultAmountMicros) {
		this.defaultAmountMicros = defaultAmountMicros;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getVirtualCoinAmount() {
		return virtualCoinAmount;
	}

	public void setVirtualCoinAmount(long virtualCoinAmount) {
		this.virtualCoinAmount = virtualCoinAmount;
	}

	public String getVirtualCurrency() {
		return virtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}

	/**
	 * Calls with a key that StringUtil.isEmpty reports as empty, or with a null value, are
	 * silently ignored, so no null is ever stored; a repeated key replaces the earlier value.
	 */
	public void putExtra(String key,Object value){
		if(!StringUtil.isEmpty(key) && null != value){
			if(null != mExtras){
				mExtras.put(key,value);
			}
		}
	}

	/**
	 * Returns null both for a missing key and for an empty key, so callers cannot tell these cases
	 * apart.
	 */
	public Object getExtra(String key){
		if(!StringUtil.isEmpty(key)
				&& null != mExtras && mExtras.containsKey(key)){
			return mExtras.get(key);
		}
		return null;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getChannelProductId() {
		// Turns a null field into "", so callers never receive null from this getter even though
		// the field itself may be null.
		return channelProductId == null ? "":channelProductId;
	}

	public void setChannelProductId(String channelProductId) {
		this.channelProductId = channelProductId;
	}

	public int getNoPostEvent() {
		return noPostEvent;
	}

	public void setNoPostEvent(int noPostEvent) {
		this.noPostEvent = noPostEvent;
	}

	/**
	 * 转换为json格式
	 */
	public String toJSON(){
		// One entry per field as collected by BeanRefUtil; the JSON is built only from this map,
		// not from the getters.
		Map<String,Object>map = BeanRefUtil.getFieldValueMap(this);
		JSONObject json = new JSONObject();
		for(String key:map.keySet()){
			try {
				Object value = map.get(key);
				// A Map value such as the extras map is left out, so extras never appear in the
				// JSON string.
				if(value instanceof Map){
					continue;
				}
				json.put(key,value);
			} catch (JSONException e) {
				LogUtil.e("WA_INTERFACE_4.6.0","Error to add field " + key
						+ " to JSON string: " + LogUtil.getStackTrace(e));
			}
		}
		return json.toString();
	}

	/**
	 * 从json格式中读取对象
	 */
	public static WAPayReportBean fromJSON(String jsonStr){
		WAPayReportBean reportBean = new WAPayReportBean();
		// The fresh bean's values are discarded; only the key set is used, giving the field names
		// to look up in the JSON.
		Map<String,Object>map = BeanRefUtil.getFieldValueMap(reportBean);
		Set<String>fieldKeys = map.keySet();
		try {
			JSONObject json = new JSONObject(jsonStr);
			for(String key:fieldKeys){
				// opt returns null for an absent key, so every field name missing from the JSON is
				// put into the map with a null value before setFieldValues applies it.
				map.put(key,json.opt(key));
			}
			BeanRefUtil.setFieldValues(reportBean, map);
		} catch (JSONException e) {
			LogUtil.e("WA_INTERFACE_4.6.0","Parse from json error,"
					+ "JSON string: " + jsonStr + "\n" + LogUtil.getStackTrace(e));
		}
		return reportBean;
	}

	@Override
	public String toString() {
		// channelProductId and noPostEvent are not printed, while mExtras is printed although
		// toJSON omits it.
		return "WAPayReportBean{" +
				"platform='" + platform + '\'' +
				", platformOrderId='" + platformOrderId + '\'' +
				", platformPayToken='" + platformPayToken + '\'' +
				", userId='" + userId + '\'' +
				", gameUserId='" + gameUserId + '\'' +
				", serverId='" + serverId + '\'' +
				", defaultAmountMicros=" + defaultAmountMicros +
				", defaultCurrency='" + defaultCurrency + '\'' +
				", priceAmountMicros=" + priceAmountMicros +
				", orderId='" + orderId + '\'' +
				", purchaseTime=" + purchaseTime +
				", duration=" + duration +
				", orderStatus=" + orderStatus +
				", virtualCoinAmount=" + virtualCoinAmount +
				", virtualCurrency='" + virtualCurrency + '\'' +
				", productName='" + productName + '\'' +
				", mExtras=" + mExtras +
				'}';
	}
}
