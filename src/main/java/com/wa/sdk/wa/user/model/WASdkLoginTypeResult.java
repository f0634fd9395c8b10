package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the login way query: the login ways in server order and the size the server gave.
 */
public class WASdkLoginTypeResult extends WAResult<List<WASdkLoginType>> {

    /**
     * The count as the server gave it, kept apart from the list size.
     */
    private int size;

    public WASdkLoginTypeResult() {
        // Starts with an empty list so addData always has one to append to.
        setData(new ArrayList<WASdkLoginType>());
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void addData(WASdkLoginType loginType) {
        getData().add(loginType);
    }
}
