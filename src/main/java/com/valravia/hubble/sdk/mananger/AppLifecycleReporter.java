/*
 * Logs each foreground or background switch of the app, tagged with the app's package name.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;

import com.valravia.hubble.sdk.listener.IAppStateChangeListener;
import com.valravia.hubble.sdk.utils.Logger;

/**
 * 把 App 的前后台切换写进 SDK 日志（前后台切换时的上报由 MessageManagerImpl 触发）
 */
public class AppLifecycleReporter {

    private static final String TAG = "AppLifecycleReporter";
    private static IAppStateChangeListener sListener;

    public static synchronized void init(Context context) {
        // The synchronized null check turns repeated init calls into no-ops, so only one listener
        // is ever registered.
        if (sListener != null) {
            return;
        }
        final String packageName = context.getPackageName();
        sListener = new IAppStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                Logger.i(TAG, packageName + (state == LifecycleManager.STATE_FOREGROUND ? " foreground" : " background"));
            }
        };
        // Logs appear only once LifecycleManager.init has hooked the Activity callbacks.
        LifecycleManager.getInstance().registerAppStateChangeListener(sListener);
    }
}
