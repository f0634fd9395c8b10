/*
 * Holds the result of an order request: the inherited code and message plus product, order, price
 * and virtual-coin values. setDataFromJSONObject fills six of these fields from a JSON object,
 * while productId, productDesc and extInfo can only be set through their setters.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

public class WAPayOrderResult extends WAResult{
	/**
	 * 商品ID
	 */
	private String productId = null;
	/**
	 * 商品名称
	 */
	private String productName = null;
	/**
	 * 商品描述
	 */
	private String productDesc;
	/**
	 * 订单号
	 */
	private String orderId = null;
	/**
	 * 默认货币简码
	 */
	private String defaultCurrency = null;
	/**
	 * 默认货币价格
	 */
	private long defaultAmountMicro = 0;
	/**
	 * 虚拟币币种简码
	 */
	private String virtualCurrency = null;
	/**
	 * 虚拟币数量
	 */
	private long virtualCoinAmount = 0;
	/**
	 * 扩展信息
	 */
	private String extInfo;

	public WAPayOrderResult() {
	}

	/**
	 * Passes code and message straight to WAResult; every field of this class keeps its declared
	 * default until a setter or setDataFromJSONObject runs.
	 */
	public WAPayOrderResult(int code, String message) {
		super(code, message);
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public long getDefaultAmountMicro() {
		return defaultAmountMicro;
	}

	public void setDefaultAmountMicro(long defaultAmountMicro) {
		this.defaultAmountMicro = defaultAmountMicro;
	}

	public String getVirtualCurrency() {
		return virtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}

	public long getVirtualCoinAmount() {
		return virtualCoinAmount;
	}

	public void setVirtualCoinAmount(long virtualCoinAmount) {
		this.virtualCoinAmount = virtualCoinAmount;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * optString stores "" and optLong stores 0 for a missing key, so this overwrites any earlier
	 * value of the six fields even when the JSON lacks them; for example {"orderId":"A1"} leaves
	 * productName as "" and defaultAmountMicro as 0. productId, productDesc and extInfo are not
	 * touched.
	 */
	public void setDataFromJSONObject(JSONObject jsonObject){
		setProductName(jsonObject.optString("productName"));
		setOrderId(jsonObject.optString("orderId"));
		setDefaultCurrency(jsonObject.optString("defaultCurrency"));
		setDefaultAmountMicro(jsonObject.optLong("defaultAmountMicro"));
		setVirtualCurrency(jsonObject.optString("virtualCurrency"));
		setVirtualCoinAmount(jsonObject.optLong("virtualCoinAmount"));
	}

	@Override
	public String toString() {
		// productId, productDesc and extInfo are not printed, and the inherited toString is
		// appended after the closing brace.
		return "WAUCOrderResult{" +
				"code=" + getCode() +
				", message='" + getMessage() + '\'' +
				", productName='" + productName + '\'' +
				", orderId='" + orderId + '\'' +
				", defaultCurrency=" + defaultCurrency +
				", defaultAmountMicro='" + defaultAmountMicro + '\'' +
				", virtualCoinAmount='" + virtualCoinAmount + '\'' +
				", virtualCurrency='" + virtualCurrency + '\'' +
				"} " + super.toString();
	}

}
