/*
 * A mutable carrier of a result code, message and typed payload; it is built either empty or with
 * a code and message, and then filled through the setters.
 */
package com.wa.sdk.common.model;

/**
 * Code, message and an optional payload of an SDK call.
 */
public class WAResult<T> {
    /**
     * This is 0 when the no-argument constructor is used.
     */
    private int code;
    private String message;
    private T data;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, or as "null".
        return "WAResult{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
