/*
 * Holds the apply and delete dates of a deletion request as strings set by the constructor. The
 * fields are final and there are no setters, so the dates never change.
 */
package com.wa.sdk.user.model;

/**
 * Dates of an accepted account deletion request.
 */
public class WADeleteResult {
    private final String applyDate;
    private final String deleteDate;

    public WADeleteResult(String applyDate, String deleteDate) {
        this.applyDate = applyDate;
        this.deleteDate = deleteDate;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getDeleteDate() {
        return deleteDate;
    }
}
