package com.wa.sdk.common.model;

/**
 * Result of an asynchronous SDK call: exactly one of the three methods is called.
 */
public interface WACallback<T> {

    void onSuccess(int code, String message, T result);

    void onError(int code, String message, T result, Throwable throwable);

    /**
     * This carries no code, message or result.
     */
    void onCancel();
}
