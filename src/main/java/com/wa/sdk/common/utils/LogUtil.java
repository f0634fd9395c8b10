package com.wa.sdk.common.utils;

import android.util.Log;

import com.wa.sdk.wa.common.logcat.WALogcat;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Android log wrapper. Verbose, debug and info lines are written only in debug mode; warnings
 * and errors always. Each line also goes to the debug log viewer (WALogcat), which keeps it in debug mode.
 */
public final class LogUtil {

    /**
     * Starts false, so verbose, debug and info lines are dropped until setDebugMode(true) is
     * called.
     */
    private static boolean sDebugMode = false;

    private LogUtil() {
    }

    /**
     * A class that logs under its own tag and source name.
     */
    public interface LoggerInterface {
        String getLogSource();

        String getLogTag();
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void v(String tag, String msg) {
        if (sDebugMode) {
            Log.v(tag, msg);
            WALogcat.log('V', tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebugMode) {
            Log.d(tag, msg);
            WALogcat.log('D', tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) {
            Log.i(tag, msg);
            WALogcat.log('I', tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        WALogcat.log('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        WALogcat.log('E', tag, msg);
    }

    /**
     * Sub-tag overloads prefix the message, e.g. subTag "Pay", msg "ok" gives "[Pay] ok" under the
     * same tag.
     */
    public static void v(String tag, String subTag, String msg) {
        v(tag, withSubTag(subTag, msg));
    }

    public static void d(String tag, String subTag, String msg) {
        d(tag, withSubTag(subTag, msg));
    }

    public static void i(String tag, String subTag, String msg) {
        i(tag, withSubTag(subTag, msg));
    }

    public static void w(String tag, String subTag, String msg) {
        w(tag, withSubTag(subTag, msg));
    }

    public static void e(String tag, String subTag, String msg) {
        e(tag, withSubTag(subTag, msg));
    }

    /**
     * Tag comes from getLogTag and the bracketed prefix from getLogSource, e.g. "[WAGhgp] msg".
     */
    public static void v(LoggerInterface logger, String msg) {
        v(logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void d(LoggerInterface logger, String msg) {
        d(logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void i(LoggerInterface logger, String msg) {
        i(logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void e(LoggerInterface logger, String msg) {
        e(logger.getLogTag(), logger.getLogSource(), msg);
    }

    /**
     * The full stack trace, causes included. Unlike Log.getStackTraceString it keeps
     * UnknownHostException, which is the usual network error.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // PrintWriter buffers, so without the flush part of the trace may not reach the
        // StringWriter.
        printWriter.flush();
        return writer.toString();
    }

    private static String withSubTag(String subTag, String msg) {
        // Nulls print as "null", e.g. "[null] msg", rather than throwing.
        return "[" + subTag + "] " + msg;
    }
}
