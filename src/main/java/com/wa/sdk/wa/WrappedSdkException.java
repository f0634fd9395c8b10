/*
 * A checked exception that carries a message and the underlying error as its cause.
 */
package com.wa.sdk.wa;

/**
 * 对抛出的异常进行二次封装后抛出，保留原始异常作为cause
 */
public class WrappedSdkException extends Exception {

    public WrappedSdkException(String errorMsg, Throwable triggerError) {
        super(errorMsg, triggerError);
    }
}
