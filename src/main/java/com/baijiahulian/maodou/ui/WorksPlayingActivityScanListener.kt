/*
 * Media-scan completion callback that only logs the scanned file path under the
 * WorksPlayingActivity tag.
 */
package com.baijiahulian.maodou.ui

import android.media.MediaScannerConnection
import android.net.Uri

import com.ixtavan.ei.common.utils.XLog

object WorksPlayingActivityScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        XLog.debug("WorksPlayingActivity", "刷新成功，文件路径：$path")
    }
}
