package ren.yale.android.cachewebviewlib;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the WebView resource cache of the cachewebviewlib library (not served by any
 * registry): static files the page loads (scripts, styles, images, fonts) are kept on disk and
 * served from there until clearCache().
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();
    private File cacheDir;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        cacheDir = new WebViewCacheInterceptor(builder).cacheDir;
    }

    /**
     * @return the cached file for a static resource, fetching it first if needed; null to let the
     * WebView load anything else itself
     */
    public WebResourceResponse interceptRequest(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (cacheDir == null || mime == null || mime.startsWith("text/html")) {
            return null;
        }
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "." + extension);
        try {
            if (!file.exists()) {
                cacheDir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return new WebResourceResponse(mime, null, new FileInputStream(file));
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public void clearCache() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
