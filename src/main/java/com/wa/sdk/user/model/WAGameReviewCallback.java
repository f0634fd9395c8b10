package com.wa.sdk.user.model;

/**
 * Choice made in the game review dialog.
 */
public interface WAGameReviewCallback {

    void onOpenAiHelp();

    void onReviewComplete();

    void onReject();

    /**
     * Called in place of the three choices above.
     */
    void onError(int code, String message);
}
