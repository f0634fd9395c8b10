/*
 * Records payment events in daily log files and, when the online client parameter
 * uploadPurchaseLog equals 1, sends them to the server's purchase-log endpoint. log() formats an
 * entry and either uploads it at once on the WAExecutor or queues it. Queued entries are appended
 * to their files by writeNextLog(), each on its own thread, with the writing flag keeping writes
 * one at a time. init() picks the log directory, deletes files older than seven days, registers
 * the rest and starts uploading them, greatest name first. Writers and uploaders coordinate
 * through the writing and uploading flags and the lockedFiles map, where TRUE marks a file being
 * uploaded.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WA SDK - Pay log
 */
public class PurchaseLogger {

    /**
     * Lazily created singleton, guarded by the class lock in getInstance().
     */
    private static PurchaseLogger instance;

    /**
     * FIFO queue of PayLog entries waiting to be appended to their daily file.
     */
    private final ArrayDeque pendingLogs = new ArrayDeque();
    /**
     * Names each entry's target file, so all entries from one local day share one yyyy-MM-dd.log
     * file.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Keyed by log file name and sorted, so lastKey() yields the greatest name, which with
     * yyyy-MM-dd names is the latest day. FALSE means known and ready to upload; TRUE means an
     * upload is in progress and writes to that file are held back.
     */
    private final SortedMap lockedFiles = new TreeMap();
    private File logDir = null;
    /**
     * True while a write thread is running; writeNextLog() returns early while it is set.
     */
    private boolean writing = false;
    /**
     * Set by init() only when the log directory exists or could be created. While false,
     * getLogFile() returns null, so nothing is written or uploaded.
     */
    private boolean enabled = false;
    /**
     * True from the start of a file upload until a result handler clears it; blocks further
     * uploadPurchaseLogs() passes.
     */
    private boolean uploading = false;
    /**
     * Posts work back to the main thread; UploadLogTask uses it to requeue entries whose direct
     * upload failed.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PurchaseLogger() {
    }

    public static PurchaseLogger getInstance() {
        synchronized (PurchaseLogger.class) {
            if (instance == null) {
                instance = new PurchaseLogger();
            }

            return instance;
        }
    }

    /**
     * The first successful call fixes the directory: the external app files dir when available,
     * else the internal files dir, each with purchase/log appended. Every call that finds logging
     * enabled prunes old files, which also starts uploads, and then flushes any entries queued
     * before init.
     */
    public void init(Context context) {
        if (enabled) {
            cleanOldLogs();
            if (!writing && !pendingLogs.isEmpty()) {
                writeNextLog();
            }
        } else {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                logDir = new File(context.getFilesDir(), "purchase/log");
            } else {
                logDir = new File(dir, "purchase/log");
            }

            // A directory that already exists or is created enables logging. If mkdirs() fails,
            // enabled stays false and a later init() call tries again.
            if (!logDir.exists() && !logDir.mkdirs()) {
                enabled = false;
            } else {
                enabled = true;
                cleanOldLogs();
                if (!writing && !pendingLogs.isEmpty()) {
                    writeNextLog();
                }
            }
        }

    }

    /**
     * Empty messages are dropped. For channel "card", file "Pay.java" and message "ok", the entry
     * reads "@@<time> / card / Pay.java:", then "ok" and a blank line; an empty channel is written
     * as FILE.
     */
    public void log(String payChannel, String filename, String msg) {
        if (!StringUtil.isEmpty(msg)) {
            StringBuilder entry = (new StringBuilder("@@")).append(timeFormat.format(new Date(System.currentTimeMillis()))).append(" / ");
            if (StringUtil.isEmpty(payChannel)) {
                entry.append("FILE");
            } else {
                entry.append(payChannel);
            }
            entry.append(" / ").append(filename).append(":\n").append(msg).append("\n\n");
            // The target file is named after today's local date plus .log, independent of the
            // millisecond timestamp inside the entry.
            PayLog log = new PayLog(payChannel, (new StringBuilder())
                    .append(dayFormat.format(new Date(System.currentTimeMillis()))).append(".log").toString(), entry.toString());
            WAParameterResult paramResult = WASdkOnlineParameter.getInstance().getClientParameter();
            // With direct upload on, the entry goes over the network first and is only written to
            // disk if that upload fails (see UploadLogTask). Otherwise it goes straight to the
            // write queue.
            if (paramResult != null && paramResult.getUploadPurchaseLog() == 1) {
                WAExecutor.getInstance().addExecTask(new UploadLogTask(this, log));
            } else {
                enqueueLog(log);
            }
        }
    }

    /**
     * Does nothing unless the online parameter enables log upload. uploadPurchaseLogs()
     * additionally requires logging to be enabled and no upload to be running.
     */
    public void uploadIfEnabled() {
        WAParameterResult paramResult = WASdkOnlineParameter.getInstance().getClientParameter();
        if (paramResult != null && paramResult.getUploadPurchaseLog() == 1) {
            uploadPurchaseLogs();
        }
    }

    /**
     * Null entries are ignored. A write starts only when none is running; otherwise the running
     * write's thread continues with the queue when it finishes.
     */
    void enqueueLog(final PayLog log) {
        if (log == null) {
            return;
        }

        synchronized (pendingLogs) {
            pendingLogs.add(log);
        }

        if (!writing) {
            writeNextLog();
        }
    }

    /**
     * Returns null while logging is disabled, which callers treat as having no file.
     */
    private File getLogFile(String filename) {
        if (!enabled) {
            return null;
        } else {
            return new File(logDir, filename);
        }
    }

    /**
     * Takes one entry off the queue and appends it on a new thread; that thread's finally block
     * clears writing and calls this method again while entries remain, draining the queue one
     * entry at a time. When logging is disabled the flag is cleared first, so the polled entry
     * reaches the no-file branch and is discarded.
     */
    private void writeNextLog() {
        if (!enabled) {
            writing = false;
        }

        if (writing) {
            return;
        }
        writing = true;

        final PayLog log = (PayLog) pendingLogs.poll();
        if (log != null && !StringUtil.isEmpty(log.getMessage())) {
            final File logFile = getLogFile(log.getFilename());
            // Without a directory the polled entry is discarded and the next queued entry is
            // tried.
            if (logFile == null) {
                writing = false;
                if (!pendingLogs.isEmpty()) {
                    writeNextLog();
                }
                LogUtil.e(SdkConstants.sdkTag, "WAPurchaseLogger--write pay log to file error: get log file failed!");
                return;
            }

            // A file marked TRUE is being uploaded, so the entry goes back to the tail of the
            // queue instead of changing the file mid-upload.
            if (lockedFiles.containsKey(logFile.getName()) && (Boolean) lockedFiles.get(logFile.getName())) {
                LogUtil.e(SdkConstants.sdkTag, "WAPurchaseLogger--write pay log to file error--file locked/" + logFile.getPath());
                pendingLogs.add(log);
                return;
            }

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fileOutputStream = null;
                    try {
                        // Append mode keeps the earlier entries of the same day; the text is
                        // encoded as UTF-8.
                        fileOutputStream = new FileOutputStream(logFile, true);
                        fileOutputStream.write(log.getMessage().getBytes(Charset.forName("UTF-8")));
                        fileOutputStream.flush();
                        // A newly created file is registered as FALSE so the next upload pass can
                        // pick it up; an existing TRUE mark is left untouched.
                        if (!lockedFiles.containsKey(logFile.getName())) {
                            lockedFiles.put(logFile.getName(), Boolean.FALSE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the write succeeded, so a failing entry does not
                        // stop the rest of the queue.
                        writing = false;
                        if (!pendingLogs.isEmpty()) {
                            writeNextLog();
                        }
                    }
                }
            }) {
                // Interrupting the write thread releases the writing flag and continues with the
                // queue, as normal completion does.
                @Override
                public void interrupt() {
                    super.interrupt();
                    writing = false;
                    if (!pendingLogs.isEmpty()) {
                        writeNextLog();
                    }
                }
            }).start();
        } else {
            // Null or empty entries are skipped without touching disk.
            writing = false;
            if (!pendingLogs.isEmpty()) {
                writeNextLog();
            }
        }
    }

    /**
     * Deletes files whose date name falls before the cutoff, registers each remaining file in
     * lockedFiles as FALSE unless already present, then starts uploading.
     */
    private void cleanOldLogs() {
        if (!enabled) {
            return;
        }

        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The cutoff is now minus 7 × 24 × 3600 × 1000 = 604,800,000 ms, seven days.
        final Date cutoff = new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000l);
        File[] oldLogFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The part before the first dot is parsed as yyyy-MM-dd: a file named for eight
                // days ago is deleted and one for today is kept. Names that fail to parse are
                // logged and kept.
                filename = filename.substring(0, filename.indexOf("."));

                try {
                    return format.parse(filename).before(cutoff);
                } catch (ParseException e) {
                    LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
                    return false;
                }
            }
        });

        if (oldLogFiles != null && oldLogFiles.length > 0) {
            for (File file : oldLogFiles) {
                if (file.delete()) {
                    // Only files actually deleted lose their entry, so a file that could not be
                    // deleted stays registered.
                    lockedFiles.remove(file.getName());
                }
            }
        }

        File[] currentFiles = logDir.listFiles();
        if (currentFiles != null && currentFiles.length > 0) {
            for (File file : currentFiles) {
                if (!lockedFiles.containsKey(file.getName())) {
                    lockedFiles.put(file.getName(), Boolean.FALSE);
                }
            }
        }

        uploadPurchaseLogs();
    }

    /**
     * Picks the greatest key in lockedFiles, reads and uploads that file in the background, and
     * after the result removes the key and calls itself again. This walks the files from the
     * greatest name down until the map is empty. It needs logging enabled, no upload running and
     * the online uploadPurchaseLog parameter equal to 1.
     */
    private void uploadPurchaseLogs() {
        if (!enabled || uploading) {
            return;
        }

        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        if (parameterResult != null && parameterResult.getUploadPurchaseLog() == 1) {
            if (lockedFiles.size() > 0) {
                try {
                    // Marking the file TRUE before the upload starts makes writeNextLog() requeue
                    // entries for it instead of appending to it.
                    final String fileName = (String) lockedFiles.lastKey();
                    lockedFiles.put(fileName, Boolean.TRUE);
                    uploading = true;
                    (new UploadLogFileTask(fileName)).execute(new Void[0]);
                    WAExecutor.getInstance().addExecTask(new Runnable() {
                        @Override
                        public void run() {
                            WAResult result = null;
                            File file = getLogFile(fileName);
                            // The whole file is read into memory in 2048-byte chunks and sent as
                            // one string; a missing file or a read error becomes code -101.
                            if (file != null && file.exists()) {
                                FileInputStream fileInputStream = null;
                                ByteArrayOutputStream byteArrayOutputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(file);
                                    byteArrayOutputStream = new ByteArrayOutputStream();
                                    byte[] b = new byte[2048];
                                    int read;
                                    while ((read = fileInputStream.read(b)) > 0) {
                                        byteArrayOutputStream.write(b, 0, read);
                                    }
                                    byteArrayOutputStream.flush();
                                    result = uploadLog(byteArrayOutputStream.toString(), "log file: " + fileName);
                                } catch (IOException e) {
                                    LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
                                    result = new WAResult(-101, "Log file not found");
                                } finally {
                                    if (fileInputStream != null) {
                                        try {
                                            fileInputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (byteArrayOutputStream != null) {
                                        try {
                                            byteArrayOutputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                LogUtil.e(SdkConstants.sdkTag, "Upload pay log file failed, Log file not found: " + fileName);
                                result = new WAResult(-101, "Log file not found");
                            }
                            // uploading is cleared before the result is examined, so the recursive
                            // call below is able to start the next file.
                            uploading = false;
                            writeNextLog();
                            if (result != null) {
                                // Only a server code of 200 deletes the file; with any other code
                                // it stays on disk.
                                if (result.getCode() != 200) {
                                    LogUtil.d(SdkConstants.sdkTag, "Purchase log file upload failed: " + fileName);
                                } else {
                                    LogUtil.d(SdkConstants.sdkTag, "Purchase log file upload success: " + fileName);
                                    // delete file
                                    if (file != null && file.exists() && file.delete()) {
                                        LogUtil.d(SdkConstants.sdkTag, "Purchase log file delete success: " + file.getPath());
                                    } else {
                                        LogUtil.d(SdkConstants.sdkTag, "Purchase log file delete failed: " + file.getPath());
                                    }
                                }
                            }
                            // The key is dropped whatever the outcome, so a failed file is not
                            // retried in this pass; the next cleanOldLogs() registers it again.
                            lockedFiles.remove(fileName);
                            uploadPurchaseLogs();
                        }
                    });
                } catch (NoSuchElementException e) {
                    LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
                }
            }
        }
    }

    /**
     * AsyncTask that reads one log file off the main thread, uploads it with uploadLog(), and
     * handles the result in onPostExecute on the main thread.
     */
    private class UploadLogFileTask extends AsyncTask {
        private String logFileName;

        UploadLogFileTask(String logFileName) {
            this.logFileName = logFileName;
        }

        /**
         * Returns -101 "Log file not found" when the file is absent or reading fails, otherwise
         * the result of uploadLog(). ByteArrayOutputStream.toString() decodes the bytes with the
         * platform default charset.
         */
        protected WAResult uploadFile(Void... voids) {
            File file = getLogFile(logFileName);
            WAResult result = null;
            if (file != null && file.exists()) {
                FileInputStream fileInputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] b = new byte[2048];
                    int read;
                    while ((read = fileInputStream.read(b)) > 0) {
                        byteArrayOutputStream.write(b, 0, read);
                    }
                    result = uploadLog(byteArrayOutputStream.toString(), "log file: " + logFileName);
                } catch (IOException e) {
                    LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
                    result = new WAResult(-101, "Log file not found");
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                LogUtil.e(SdkConstants.sdkTag, "Upload pay log file failed, Log file not found: " + logFileName);
                result = new WAResult(-101, "Log file not found");
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadFile((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadResult((WAResult) result);
        }

        /**
         * Same bookkeeping as the executor path: clears uploading, calls writeNextLog(), and
         * deletes the file only on code 200 when the task was not cancelled. It then removes the
         * key and moves on to the next file.
         */
        protected void onUploadResult(WAResult result) {
            super.onPostExecute(result);
            uploading = false;
            writeNextLog();
            if (!isCancelled() && result != null) {
                if (result.getCode() != 200) {
                    LogUtil.d(SdkConstants.sdkTag, "Purchase log file upload failed: " + logFileName);
                } else {
                    LogUtil.d(SdkConstants.sdkTag, "Purchase log file upload success: " + logFileName);
                    // delete file
                    File file = getLogFile(logFileName);
                    if (file != null && file.exists()) {
                        if (file.delete()) {
                            LogUtil.d(SdkConstants.sdkTag, "Purchase log file delete success: " + file.getPath());
                        } else {
                            LogUtil.d(SdkConstants.sdkTag, "Purchase log file delete failed: " + file.getPath());
                        }
                    }
                }
            }
            lockedFiles.remove(logFileName);
            uploadPurchaseLogs();
        }
    }

    /**
     * Builds a signed POST to /v1/client_purchase_log.do and maps the outcome to a WAResult. On
     * HTTP 200 it takes the JSON code and message, with code 0 when the field is absent, per
     * optInt. Any other HTTP status gives 400, and I/O, JSON or MD5 failures give -205. Callers
     * treat only code 200 as success.
     */
    final WAResult uploadLog(String logContent, String extInfo) {
        // signature: MD5 of sdkVer, os, clientId, appId, appKey, userId, timestamp and log content
        WAResult result = new WAResult();
        long timestamp = WAUtil.getCurrentTimestamp();
        StringBuilder sb = new StringBuilder();
        sb.append(WASdkVersion.SDK_VER).append(WASdkProperties.getInstance().getOS())
                .append(WASdkProperties.getInstance().getClientId()).append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey()).append(WASdkProperties.getInstance().getUserId()).append(timestamp).append(StringUtil.isEmpty(logContent) ? "" : logContent);
        String osign = null;
        try {
            osign = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(SdkConstants.sdkTag, "Query products request sign error:" + LogUtil.getStackTrace(e));
            return new WAResult(-205, "Get MD5 signature failed");
        }
        // The app key enters the signature only and is never sent as a parameter; the TreeMap
        // keeps parameter names in sorted order.
        Map<String, Object> params = new TreeMap<>();
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("userId", WASdkProperties.getInstance().getUserId());
        // The same timestamp value goes into both the signature and the parameters; fetching it
        // twice could make the two disagree.
        params.put("timestamp", timestamp);
        params.put("logInfo", StringUtil.isEmpty(logContent) ? "" : logContent);
        params.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        params.put("osign", osign);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/client_purchase_log.do", params);
            String httpResultStr = httpResult.getResponseData();
            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(httpResultStr);
                int resultCode = jsonObject.optInt("code");
                String msg = jsonObject.optString("message");
                result.setCode(resultCode);
                result.setMessage(msg);
            } else {
                result.setCode(400);
                result.setMessage("Http request error");
                return result;
            }
        } catch (IOException | JSONException e) {
            LogUtil.d(SdkConstants.sdkTag, "Report purchase log -- Exception:" + LogUtil.getStackTrace(e));
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }

        return result;
    }

}
