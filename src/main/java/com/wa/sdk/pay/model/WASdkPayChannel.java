/*
 * Holds one pay channel of a product: channel id, name, pay method, status, logo url, the product
 * ids on the channel and WA sides, the game currency amount and the game's extra info. It is built
 * empty and filled through setters. Channel id, status and logo url have setters but no getters
 * here, so in this class only toString reads them back.
 */
package com.wa.sdk.pay.model;

import java.io.Serializable;

/**
 * One pay channel of a product. Serializable, because pay screens receive it as the intent extra
 * "payChannel".
 */
public class WASdkPayChannel implements Serializable {
    /**
     * Kept fixed so that an instance written into the intent extra still reads back after field
     * changes that serialization treats as compatible. A different value on the reading side makes
     * deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int mChannelId;
    private String mChannelName;
    /**
     * Stays 0 until setPayMethod is called, and 0 is not one of the listed pay methods.
     */
    private int mPayMethod;
    private int mChannelStatus;
    private String mLogoUrl;
    private String mChannelProductId;
    private String mWaProductId;
    private int mGameCurrencyAmount;
    private String mExtInfo;

    public WASdkPayChannel() {
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    /**
     * One of WAConstants.PAY_METHOD_*: 1 native, 2 GHGP, 3 payment center, 99 sandbox.
     */
    public int getPayMethod() {
        return mPayMethod;
    }

    public void setPayMethod(int payMethod) {
        this.mPayMethod = payMethod;
    }

    public void setChannelStatus(int channelStatus) {
        this.mChannelStatus = channelStatus;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    public String getChannelProductId() {
        return mChannelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.mChannelProductId = channelProductId;
    }

    public String getWaProductId() {
        return mWaProductId;
    }

    public void setWaProductId(String waProductId) {
        this.mWaProductId = waProductId;
    }

    public int getGameCurrencyAmount() {
        return mGameCurrencyAmount;
    }

    public void setGameCurrencyAmount(int gameCurrencyAmount) {
        this.mGameCurrencyAmount = gameCurrencyAmount;
    }

    /**
     * The game's extra info for the purchase; the pay screens send it with the order.
     */
    public String getExtInfo() {
        return mExtInfo;
    }

    public void setExtInfo(String extInfo) {
        this.mExtInfo = extInfo;
    }

    /**
     * Writes every field, the extra info included, for logging. Strings are quoted, and a null
     * field shows as null.
     */
    @Override
    public String toString() {
        return "WASdkPayChannel{" +
                "mChannelId=" + mChannelId +
                ", mChannelName='" + mChannelName + '\'' +
                ", mPayMethod=" + mPayMethod +
                ", mChannelStatus=" + mChannelStatus +
                ", mLogoUrl='" + mLogoUrl + '\'' +
                ", mChannelProductId='" + mChannelProductId + '\'' +
                ", mWaProductId='" + mWaProductId + '\'' +
                ", mGameCurrencyAmount=" + mGameCurrencyAmount +
                ", mExtInfo='" + mExtInfo + '\'' +
                '}';
    }
}
