package com.wa.sdk.wa;

/**
 * One pay-flow log entry waiting in PurchaseLogger's queue: its text and the log file it goes to.
 */
class PayLog {
    /**
     * Both fields are final, so an entry never changes once queued.
     */
    private final String filename;
    private final String message;

    PayLog(String payChannel, String filename, String message) {
        this.filename = filename;
        this.message = message;
    }

    String getFilename() {
        return filename;
    }

    String getMessage() {
        return message;
    }
}
