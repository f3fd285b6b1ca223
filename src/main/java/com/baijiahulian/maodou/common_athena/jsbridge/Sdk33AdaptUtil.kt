/*
 * Returns true only when the app targets API level 33 or higher and also runs on API level 33 or
 * higher.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.app.Activity
import android.os.Build

fun needAdaptToSDK33(activity: Activity): Boolean {
    // 目标 SDK 33 以上且 Android 13 上运行
    return activity.applicationInfo.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33
}
