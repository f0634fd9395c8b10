/*
 * Builds a fresh default Gson on each call; nothing is shared.
 */
package com.wa.sdk.common.utils;

import com.google.gson.Gson;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static Gson createGson() {
        return new Gson();
    }
}
