/*
 * Routes the speech library's log calls to the LogDelegate given to setDelegate. While none is
 * set, or after setDelegate(null), they go to logcat under the tag "speech".
 */
package com.ixtavan.lib.log;

import android.util.Log;

/**
 * The speech library's log: to the delegate when one is set, else to logcat.
 */
public class Logger {
    private static final String TAG = "speech";
    /**
     * Volatile, so a delegate set on one thread is seen by threads that log.
     */
    private static volatile LogDelegate delegate;

    public static void setDelegate(LogDelegate logDelegate) {
        delegate = logDelegate;
    }

    public static void debug(String message) {
        // Read once into a local, so a concurrent setDelegate cannot swap it between the null
        // check and the call.
        LogDelegate d = delegate;
        if (d != null) {
            d.debug(message);
        } else {
            Log.d(TAG, message);
        }
    }

    public static void warn(String message) {
        LogDelegate d = delegate;
        if (d != null) {
            d.warn(message);
        } else {
            Log.w(TAG, message);
        }
    }

    public static void warn(String tag, String message) {
        warn(tag + ": " + message);
    }

    public static void error(String message) {
        LogDelegate d = delegate;
        if (d != null) {
            d.error(message);
        } else {
            Log.e(TAG, message);
        }
    }

    public static void error(Throwable throwable) {
        // The whole stack trace goes out as one error line.
        error(Log.getStackTraceString(throwable));
    }
}
