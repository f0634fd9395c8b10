/*
 * Holds a login way's platform name and logo URL, both fixed at construction, and an official flag
 * that setOfficial changes later.
 */
package com.wa.sdk.wa.user.model;

/**
 * One login way of the server's login_way.do list.
 */
public class WASdkLoginType {

    private final String platform;
    private final String logoUrl;
    /**
     * The constructor leaves this unset, so it stays false until setOfficial is called.
     */
    private boolean official;

    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    @Override
    public String toString() {
        return "WASdkLoginType{platform='" + platform + "', logoUrl='" + logoUrl + "', official=" + official + "}";
    }
}
