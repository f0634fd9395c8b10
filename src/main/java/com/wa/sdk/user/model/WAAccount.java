/*
 * Holds one bound account's platform, platform user id, mobile and email, with a getter and a
 * setter for each. It is built empty or copied from a WABindResult, which takes those four values
 * but not the result's access token.
 */
package com.wa.sdk.user.model;

/**
 * One account bound to the WA user. Stored as JSON by WALoginSession, so fields are plain.
 */
public class WAAccount {
    private String platform;
    private String platformUserId;
    private String mobile;
    private String email;

    public WAAccount() {
    }

    /**
     * Reads bindResult with no null check, so a null argument throws NullPointerException.
     */
    public WAAccount(WABindResult bindResult) {
        this.platform = bindResult.getPlatform();
        this.platformUserId = bindResult.getPlatformUserId();
        this.mobile = bindResult.getMobile();
        this.email = bindResult.getEmail();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
