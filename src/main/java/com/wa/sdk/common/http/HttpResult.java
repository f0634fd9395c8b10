/*
 * Pairs an HTTP response's status code and message, fixed in the constructor, with a body of type
 * T that is set later and is null until then.
 */
package com.wa.sdk.common.http;

/**
 * Status code, status message and body of an HTTP response.
 */
public class HttpResult<T> {
    private final int responseCode;
    private final String responseMessage;
    private T responseData;

    public HttpResult(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }
}
