/*
 * Holds one product from the server's list: its id, name, description and currency amount, plus
 * the pay channels added to it one at a time, which the pay dialog lists for the player.
 */
package com.wa.sdk.wa;

import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the WA server's list, with the pay channels this client can use for it.
 */
public class ProductInfo {
    private String productId;
    private String productName;
    private String productDesc;
    private int amount;
    /**
     * Starts empty and only grows through addChannel; a product with no channels gives an empty
     * pay grid.
     */
    private final List<WASdkPayChannel> channels = new ArrayList<>();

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

    /**
     * The game currency the product gives.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Returns the list itself, so changes made through it change the product.
     */
    public List<WASdkPayChannel> getChannels() {
        return channels;
    }

    public void addChannel(WASdkPayChannel channel) {
        channels.add(channel);
    }

    @Override
    public String toString() {
        // Gives the channel count rather than the channels, for example
        // ProductInfo{productId='p1', productName='Gems', amount=60, channels=2}.
        return "ProductInfo{productId='" + productId + "', productName='" + productName + "', amount=" + amount
                + ", channels=" + channels.size() + "}";
    }
}
