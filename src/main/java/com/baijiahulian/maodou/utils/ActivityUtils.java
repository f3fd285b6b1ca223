/*
 * Returns true when an Activity is null, finishing or already destroyed, so callers can skip work
 * on it.
 */
package com.baijiahulian.maodou.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * 判断Activity 是否为空或已关闭（finish 或者 destroy）
     */
    public static boolean isActivityUnusable(Activity activity) {
        return null == activity || activity.isFinishing() || activity.isDestroyed();
    }
}
