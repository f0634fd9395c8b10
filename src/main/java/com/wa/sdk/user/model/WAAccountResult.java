package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts bound to the WA user. The list is empty, never null, when none were returned.
 */
public class WAAccountResult extends WAResult {
    private final List<WAAccount> accounts = new ArrayList<>();

    /**
     * Null and duplicate entries are accepted and kept in the order added.
     */
    public void add(WAAccount account) {
        accounts.add(account);
    }

    /**
     * Returns the list itself, so changes made by callers change this result.
     */
    public List<WAAccount> getAccounts() {
        return accounts;
    }
}
