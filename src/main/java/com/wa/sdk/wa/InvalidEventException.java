package com.wa.sdk.wa;

/**
 * Thrown when an event misses a field the server requires, such as its name or the appId.
 */
public class InvalidEventException extends SdkRuntimeException {
    /**
     * msg becomes the exception's message and should name the missing field.
     */
    public InvalidEventException(String msg) {
        super(msg);
    }
}
