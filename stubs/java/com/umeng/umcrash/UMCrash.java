package com.umeng.umcrash;

import android.util.Log;

/**
 * Stand-in for Umeng APM (native crash reporting): custom logs go to the Android log.
 */
public class UMCrash {
    public static void generateCustomLog(String message, String type) {
        Log.w("UMCrash", type + ": " + message);
    }
}
