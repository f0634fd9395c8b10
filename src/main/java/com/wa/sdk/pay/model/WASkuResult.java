package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an inventory query: the products on sale and, on failure, the exception that
 * ended the query.
 */
public class WASkuResult extends WAResult {
    /**
     * Created with the result and final, so add never meets a null list; duplicates are kept in
     * the order added.
     */
    private final List<WASkuDetails> mSkuList = new ArrayList<>();
    /**
     * Null unless setException was called.
     */
    private Throwable mException;

    public WASkuResult() {
    }

    public void add(WASkuDetails details) {
        mSkuList.add(details);
    }

    public Throwable getException() {
        return mException;
    }

    public void setException(Throwable exception) {
        this.mException = exception;
    }
}
