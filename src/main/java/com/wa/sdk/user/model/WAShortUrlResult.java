/*
 * Holds a user center link result: WAResult's code and message plus the uid, notice text, short
 * url and character id, each with a getter and a setter.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * User center link: the short url, the notice text and the ids shown with it.
 */
public class WAShortUrlResult extends WAResult {
    private String uid;
    private String info;
    private String shortUrl;
    private String characterId;

    public WAShortUrlResult() {
    }

    /**
     * Passes only code and message to WAResult. The four link fields stay null, so every getter
     * returns null for a result built this way.
     */
    public WAShortUrlResult(int code, String message) {
        super(code, message);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }
}
