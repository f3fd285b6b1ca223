/*
 * Routes log messages to Android logcat and to any registered printers. Each d, i and e call
 * without a tag uses the default tag. It writes to logcat only when the message level's value is
 * at least the configured level's value, then hands the same message to every printer whatever the
 * level. The level and the printer set are static and shared by all callers.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Log;

import com.valravia.hubble.sdk.model.LogLevel;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Logger {

    private static String DEFAULT_TAG = "HubbleStatisticsSDK";
    private static LogLevel DEBUG_LEVEL = LogLevel.off;

    /**
     * Copy-on-write set, so print can iterate while another thread adds, and adding the same
     * printer twice keeps one entry.
     */
    private static final Set<LoggerPrinter> printers = new CopyOnWriteArraySet<LoggerPrinter>();

    public static void setDebug(LogLevel logLevel) {
        DEBUG_LEVEL = logLevel;
    }

    public static LogLevel getDebug() {
        return DEBUG_LEVEL;
    }

    /**
     * Null is ignored, so print never meets a null printer.
     */
    public static void add(LoggerPrinter printer) {
        if (null != printer) {
            printers.add(printer);
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LogLevel.debug.getValue() >= DEBUG_LEVEL.getValue()) {
            Log.d(tag, msg);
        }

        print(LogLevel.debug, tag, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (LogLevel.info.getValue() >= DEBUG_LEVEL.getValue()) {
            Log.i(tag, msg);
        }

        print(LogLevel.info, tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LogLevel.error.getValue() >= DEBUG_LEVEL.getValue()) {
            Log.e(tag, msg);
        }

        print(LogLevel.error, tag, msg);
    }

    public static void print(final LogLevel logLevel, final String tag, final String message) {
        for (LoggerPrinter loggerPrinter : printers) {
            loggerPrinter.print(logLevel, tag, message);
        }
    }

}
