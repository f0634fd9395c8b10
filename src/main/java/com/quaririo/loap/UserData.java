/*
 * Holds the SDK login fields in one lazily created shared instance that MainActivity reads and
 * writes directly.
 */
package com.quaririo.loap;

import java.util.Map;

public class UserData {
    private static UserData instance;

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public Map<String, String> enterParams;
    public String sdkPlatform;
    public String sdkUserId;
    public String sdkToken;
}
