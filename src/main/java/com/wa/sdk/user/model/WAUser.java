package com.wa.sdk.user.model;

/**
 * A platform user in the multi-platform id lookup: its platform id and, once found, its GHW
 * (WA) user id.
 */
public class WAUser {
    private String id;
    /**
     * Null until the lookup sets it through setGhwUserId.
     */
    private String ghwUserId;

    public String getId() {
        return id;
    }

    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }
}
