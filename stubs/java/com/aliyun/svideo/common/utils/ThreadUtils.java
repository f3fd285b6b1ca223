// Stand-in for the Aliyun short-video demo's common utils (com.aliyun.svideo.common.utils): runs a
// task on the main thread (at once when already there, else posted to the main Looper).
package com.aliyun.svideo.common.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
