package com.wa.sdk.csc;

import com.wa.sdk.common.model.WACallback;

/**
 * Base for the customer-service module, registered as platform "CSC", module "CSC".
 */
public abstract class WAICsc {

    /**
     * Opens the customer-service (AI help) screen on the chat entrance of that id.
     */
    public abstract void openAiHelpV2(String entranceId);

    /**
     * Answers the number of unread customer-service messages; never null on success.
     */
    public abstract void getUnreadMessageCount(WACallback<Integer> callback);
}
