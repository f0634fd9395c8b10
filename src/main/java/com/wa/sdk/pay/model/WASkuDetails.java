/*
 * Holds one product's sku, title, description and virtual coin amount. It is built empty and
 * filled only through setters, and this class has no getters.
 */
package com.wa.sdk.pay.model;

/**
 * One product on sale as the WA server lists it.
 */
public class WASkuDetails {
    private String mSku;
    private String mTitle;
    private String mDescription;
    private long mVirtualCoinAmount;

    public WASkuDetails() {
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.mVirtualCoinAmount = virtualCoinAmount;
    }
}
