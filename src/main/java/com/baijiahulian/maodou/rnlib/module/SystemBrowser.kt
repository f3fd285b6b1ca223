/*
 * Hands the URL to whatever activity handles ACTION_VIEW. If starting that activity throws, for
 * instance when no browser is installed, the error is logged and a toast is shown.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop

/** Opens a page in the system's browser. */
class SystemBrowser {
    fun openUrl(activity: Activity, url: String?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            XLog.d("SystemBrowser", "openUrl error ${e.message}")
            showToastOnTop("未找到浏览器")
        }
    }
}
