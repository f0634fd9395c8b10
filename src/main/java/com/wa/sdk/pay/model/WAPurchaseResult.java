/*
 * Purchase outcome that can travel inside an Android Parcel. It holds the inherited code and
 * message plus order IDs, SKU, price and default-currency amounts, virtual coins, platform,
 * product ID, extra info and three billing fields. The Parcel constructor reads, and writeToParcel
 * writes, the same seventeen values in the same order and types. Android rebuilds instances
 * through CREATOR, which hands the Parcel to that constructor.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public class WAPurchaseResult extends WAResult implements Parcelable {
	private String mOrderId;
	private String mPlatformOrderId;
	private String mSku;
	private String mPriceCurrencyCode;
	private long mPriceAmountMicros;
	private String mDefaultCurrency;
	private long mDefaultAmountMicro;
	private long mVirtualCoinAmount;
	private String mVirtualCurrency;
	private String mPlatform;
	private String mWAProductId;
	private String mExtInfo;
	private int mBillingPurchaseState;
	private int mBillingResponseCode;
	private String mBillingDebugMessage;

	/**
	 * A Parcel stores no field names, so these reads must match writeToParcel one for one;
	 * swapping two reads of the same type would silently exchange values, and a type mismatch
	 * would misalign every later read.
	 */
	protected WAPurchaseResult(Parcel in) {
		// Code and message live in WAResult, so they are restored through its setters and must
		// stay the first two values, matching writeToParcel.
		setCode(in.readInt());
		setMessage(in.readString());
		mOrderId = in.readString();
		mPlatformOrderId = in.readString();
		mSku = in.readString();
		mPriceCurrencyCode = in.readString();
		mPriceAmountMicros = in.readLong();
		mDefaultCurrency = in.readString();
		mDefaultAmountMicro = in.readLong();
		mVirtualCoinAmount = in.readLong();
		mVirtualCurrency = in.readString();
		mPlatform = in.readString();
		mWAProductId = in.readString();
		mExtInfo = in.readString();
		mBillingPurchaseState = in.readInt();
		mBillingResponseCode = in.readInt();
		mBillingDebugMessage = in.readString();
	}

	public WAPurchaseResult() {
	}

	/**
	 * Sets only code and message; every other field keeps its Java default (null, 0) until a
	 * setter runs.
	 */
	public WAPurchaseResult(int code, String message) {
		super(code, message);
	}

	public String getPlatform() {
		return mPlatform;
	}

	public void setPlatform(String platform) {
		this.mPlatform = platform;
	}

	public String getWAProductId() {
		return mWAProductId;
	}

	public void setWAProductId(String WAProductId) {
		this.mWAProductId = WAProductId;
	}

	public String getExtInfo() {
		return mExtInfo;
	}

	public void setExtInfo(String extInfo) {
		this.mExtInfo = extInfo;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		this.mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public void setSku(String sku) {
		this.mSku = sku;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.mPriceCurrencyCode = priceCurrencyCode;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public void setPriceAmountMicros(long priceAmountMicros) {
		this.mPriceAmountMicros = priceAmountMicros;
	}

	public String getDefaultCurrency() {
		return mDefaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.mDefaultCurrency = defaultCurrency;
	}

	public long getDefaultAmountMicro() {
		return mDefaultAmountMicro;
	}

	public void setDefaultAmountMicro(long defaultAmountMicro) {
		this.mDefaultAmountMicro = defaultAmountMicro;
	}

	public long getVirtualCoinAmount() {
		return mVirtualCoinAmount;
	}

	public void setVirtualCoinAmount(long virtualCoinAmount) {
		this.mVirtualCoinAmount = virtualCoinAmount;
	}

	public String getVirtualCurrency() {
		return mVirtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.mVirtualCurrency = virtualCurrency;
	}

	public String getPlatformOrderId() {
		return mPlatformOrderId;
	}

	public void setPlatformOrderId(String platformOrderId) {
		this.mPlatformOrderId = platformOrderId;
	}

	public int getBillingResponseCode() {
		return mBillingResponseCode;
	}

	public void setBillingResponseCode(int billingResponseCode) {
		this.mBillingResponseCode = billingResponseCode;
	}

	public String getBillingDebugMessage() {
		return mBillingDebugMessage;
	}

	public void setBillingDebugMessage(String billingDebugMessage) {
		this.mBillingDebugMessage = billingDebugMessage;
	}

	public int getBillingPurchaseState() {
		return mBillingPurchaseState;
	}

	public void setBillingPurchaseState(int billingPurchaseState) {
		this.mBillingPurchaseState = billingPurchaseState;
	}

	@Override
	public String toString() {
		// mPlatform, mWAProductId and mExtInfo are not printed, and the inherited toString is
		// appended after the closing brace.
		return "WAPurchaseResult{" +
				", mOrderId='" + mOrderId + '\'' +
				", mPlatformOrderId='" + mPlatformOrderId + '\'' +
				", mSku='" + mSku + '\'' +
				", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
				", mPriceAmountMicros='" + mPriceAmountMicros + '\'' +
				", mDefaultCurrency='" + mDefaultCurrency + '\'' +
				", mDefaultAmountMicro=" + mDefaultAmountMicro +
				", mVirtualCoinAmount=" + mVirtualCoinAmount +
				", mVirtualCurrency='" + mVirtualCurrency + '\'' +
				", mBillingPurchaseState='" + mBillingPurchaseState + '\'' +
				", mBillingResponseCode='" + mBillingResponseCode + '\'' +
				", mBillingDebugMessage='" + mBillingDebugMessage + '\'' +
				"} " + super.toString();
	}

	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means adding a write here and a read at the same position in the Parcel
		// constructor; the flags argument is not used.
		dest.writeInt(getCode());
		dest.writeString(getMessage());
		dest.writeString(mOrderId);
		dest.writeString(mPlatformOrderId);
		dest.writeString(mSku);
		dest.writeString(mPriceCurrencyCode);
		dest.writeLong(mPriceAmountMicros);
		dest.writeString(mDefaultCurrency);
		dest.writeLong(mDefaultAmountMicro);
		dest.writeLong(mVirtualCoinAmount);
		dest.writeString(mVirtualCurrency);
		dest.writeString(mPlatform);
		dest.writeString(mWAProductId);
		dest.writeString(mExtInfo);
		dest.writeInt(mBillingPurchaseState);
		dest.writeInt(mBillingResponseCode);
		dest.writeString(mBillingDebugMessage);
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild the object; createFromParcel
	 * delegates to the protected Parcel constructor, and newArray returns an array whose elements
	 * are all null.
	 */
	public static final Creator<WAPurchaseResult> CREATOR = new Creator<WAPurchaseResult>() {
		@Override
		public WAPurchaseResult createFromParcel(Parcel source) {
			return new WAPurchaseResult(source);
		}

		@Override
		public WAPurchaseResult[] newArray(int size) {
			return new WAPurchaseResult[size];
		}
	};
}
