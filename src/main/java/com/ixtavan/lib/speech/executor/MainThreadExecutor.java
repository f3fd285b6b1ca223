/*
 * Executor that posts every task to the main looper's queue, so tasks run later on the main thread
 * in posting order, even when execute itself is called there.
 */
package com.ixtavan.lib.speech.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
