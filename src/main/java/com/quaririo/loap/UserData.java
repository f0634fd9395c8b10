package com.quaririo.loap;

import java.util.Map;

/**
 * Process-wide login state shared by every caller through getInstance().
 */
public class UserData {
    private static UserData _ins;

    public static UserData getInstance() {
        // The single instance is created on the first call to getInstance().
        if (_ins == null) {
            _ins = new UserData();
        }
        return _ins;
    }

    public Map<String, String> enterParams;
    public String sdkPlatform;
    public String sdkUserId;
    public String sdkToken;
}
