package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the cache settings of the cachewebviewlib library (not served by any registry):
 * where the cached web resources are kept.
 */
public class WebViewCacheInterceptor {
    final File cacheDir;

    WebViewCacheInterceptor(Builder builder) {
        cacheDir = builder.cacheDir;
    }

    public static class Builder {
        private final File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "CacheWebViewCache");
        }
    }
}
