package com.wa.sdk.common.utils;

import android.content.Context;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The app's cache directory on external storage, or the internal one when external storage
     * is not available.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir == null ? context.getCacheDir() : dir;
    }

    /**
     * Deletes everything inside dir, subdirectories included; dir itself stays.
     */
    public static void clearDir(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, so nothing is
        // deleted then.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The subdirectory is emptied first because File.delete does not remove a
                // directory that still has entries.
                clearDir(file);
            }
            file.delete();
        }
    }
}
