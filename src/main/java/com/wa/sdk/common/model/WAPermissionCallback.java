package com.wa.sdk.common.model;

/**
 * Result of a permission request: each permission with whether it was granted.
 */
public interface WAPermissionCallback {

    /**
     * results[i] tells whether permissions[i] was granted.
     */
    void onRequestPermissionResult(String[] permissions, boolean[] results);

    void onCancel();
}
