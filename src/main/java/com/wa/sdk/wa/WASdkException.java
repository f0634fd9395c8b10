/*
 * Checked exception that passes a message and a cause to Exception.
 */
package com.wa.sdk.wa;

public class WASdkException extends Exception {

    public WASdkException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
