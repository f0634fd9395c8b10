/*
 * Disk cache that serializes Serializable objects to files named Cache_<simple class
 * name>@<hashCode>.cache in one directory. It tracks them in an access-ordered map from file name
 * to absolute path. open creates the directory and refuses one it cannot write; the constructor
 * then indexes the Cache_ files already present. put writes only names not yet in the map and
 * trims the oldest files once the count passes maxSize. getFirst reads and removeEldest drops the
 * least recently accessed entry, so used together they consume entries oldest first.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectFileCache {

    private final File cacheDir;
    /**
     * The true flag orders entries by access, so the first entry is the least recently added or
     * looked up; a lookup by key, including the duplicate check in put, moves that entry to the
     * end.
     */
    private final Map<String, String> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    private int maxSize = 20;
    /**
     * Kept equal to cacheMap.size() after each add or removal; trimCache compares it with maxSize.
     */
    private int currentSize = 0;

    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("Cache_");
        }
    };

    private ObjectFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
        loadExistingFiles();
    }

    public static ObjectFileCache open(File cacheDir) {

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new ObjectFileCache(cacheDir);
        }

        // Callers get null when the path is not a writable directory, for example when mkdirs
        // failed.
        return null;
    }

    public void put(Object object) {
        synchronized (cacheMap) {
            String cacheFileName = buildFileName(object);
            // An object whose class name and hashCode match an existing entry is not written
            // again, so its file keeps the earlier contents.
            if (cacheMap.get(cacheFileName) == null) {
                try {
                    String cacheFilePath = new File(cacheDir, cacheFileName).getAbsolutePath();
                    // false means the object is not Serializable; it is then neither written nor
                    // indexed.
                    if (writeFile(object, cacheFilePath)) {
                        addEntry(cacheFileName, cacheFilePath);
                        trimCache();
                        LogUtil.i("WA_INTERFACE_4.6.0", "Add an object to cache: " + cacheFilePath);
                    }
                } catch (IOException e) {
                    LogUtil.e("WA_INTERFACE_4.6.0", "Error in put object to file : " + LogUtil.getStackTrace(e));
                }
            }
        }
    }

    public void loadExistingFiles() {
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            synchronized (cacheMap) {
                File[] files = cacheDir.listFiles(cacheFileFilter);

                if (files == null) {
                    return;
                }

                // listFiles has no defined order, so which preloaded file counts as eldest follows
                // the listing; no trim runs here, so the count can exceed maxSize until the next
                // put.
                for (File file : files) {
                    addEntry(file.getName(), file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The argument is a file path, such as a value from the map, not a cache key; read or
     * deserialization errors give null, and the map's access order is left unchanged.
     */
    public Object get(String path) {
        try {
            return readFile(path);
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Read object from file error: " + path + "\n" + LogUtil.getStackTrace(e));
            return null;
        }
    }

    public void removeEldest(boolean deleteFile) {
        if (cacheMap.isEmpty()) {
            return;
        }

        Map.Entry<String, String> eldestEntry = cacheMap.entrySet().iterator().next();
        // With deleteFile false only the index entry goes; the file stays on disk, where a later
        // loadExistingFiles picks it up again.
        removeEntry(eldestEntry.getKey(), deleteFile);
    }

    public void setMaxSize(int maxSize) {
        // A new limit takes effect at the next put's trim.
        this.maxSize = maxSize;
    }

    private static String buildFileName(Object object) {
        return "Cache_" + object.getClass().getSimpleName() + "@" + object.hashCode() + ".cache";
    }

    private void trimCache() {
        // At most four eldest entries go per call: with maxSize 20 and 26 entries after a put,
        // four are removed and 22 remain until later puts trim further.
        for (int i = 0; i < 4 && currentSize > maxSize; ++i) {
            Map.Entry<String, String> eldestEntry = cacheMap.entrySet().iterator().next();
            File eldestFile = new File(eldestEntry.getValue());
            cacheMap.remove(eldestEntry.getKey());
            eldestFile.delete();
            currentSize = cacheMap.size();
            LogUtil.d("WA_INTERFACE_4.6.0", "flushCache - Removed cache file, " + eldestFile);
        }
    }

    public Object getFirst() {
        if (cacheMap.isEmpty()) {
            return null;
        }
        // Iterating entrySet is not an access, so this entry stays eldest until it is removed.
        return get(cacheMap.entrySet().iterator().next().getValue());
    }

    private Object readFile(String path) throws IOException, ClassNotFoundException {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(path));
            objectInputStream = new ObjectInputStream(fileInputStream);
            return objectInputStream.readObject();
        } finally {
            if (objectInputStream != null) {
                objectInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    private void addEntry(String cacheFileName, String cacheFilePath) {
        cacheMap.put(cacheFileName, cacheFilePath);
        currentSize = cacheMap.size();
    }

    private void removeEntry(String key, boolean deleteFile) {
        if (cacheMap.containsKey(key)) {
            String filePath = cacheMap.get(key);
            cacheMap.remove(key);

            if (deleteFile) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            currentSize = cacheMap.size();
        }
    }

    private boolean writeFile(Object object, String path) throws IOException {
        if (object instanceof Serializable) {
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(path);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
            } finally {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
