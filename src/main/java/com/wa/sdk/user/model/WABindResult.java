/*
 * Adds the bound account's platform, platform user id, access token, mobile and email to
 * WAResult's outcome. WAAccount's copy constructor takes every one of these except the access
 * token.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Outcome of binding a platform account to the WA user.
 */
public class WABindResult extends WAResult {
    private String platform;
    private String platformUserId;
    /**
     * Has a setter but no getter, so this class never returns it.
     */
    private String accessToken;
    private String mobile;
    private String email;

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

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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
