/*
 * Shows short toasts only for a non-null context that, if it is an Activity, is not destroyed. On
 * API 24 and 25 the toast's internal TN handler is replaced with a SafeHandler, using fields
 * looked up once by reflection. The SafeHandler forwards each message to the original handler and
 * drops WindowManager.BadTokenException, so a toast whose window token has gone stale does not
 * crash the app.
 */
package com.baijiahulian.pay.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.Field;

public class ToastUtils2 {

    private static final String TAG = ToastUtils2.class.getSimpleName();

    private static Field toastTnField;
    private static Field tnHandlerField;

    static {
        // If the lookup fails, the exception is only printed and both fields stay null.
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            tnHandlerField = toastTnField.getType().getDeclaredField("mHandler");
            tnHandlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        if (!isContextAlive(context)) return;

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        showWithHook(toast);
    }

    private static void showWithHook(Toast toast) {
        // API 24-25: 包装Toast内部Handler，吞掉BadTokenException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            hookHandler(toast);
        }
        toast.show();
        VdsAgent.showToast(toast);
    }

    public static void hookHandler(Toast toast) {
        try {
            // Reads the TN object, takes its current handler and swaps in a SafeHandler wrapping
            // it, so the original handler still processes every message; this has to happen before
            // show.
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) tnHandlerField.get(tn);
            tnHandlerField.set(tn, new SafeHandler(preHandler));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static boolean isContextAlive(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed()) return false;
        }
        return true;
    }

    private static class SafeHandler extends Handler {

        private Handler delegate;

        SafeHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                delegate.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                // window token is no longer valid; drop the message
            }
        }
    }
}
