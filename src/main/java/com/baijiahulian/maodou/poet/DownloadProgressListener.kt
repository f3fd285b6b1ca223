/*
 * Turns download status reports into LoadCallback calls. A finished download reports success and
 * the course key, an error reports failure with a message, and any other status forwards the
 * progress value. Each callback call is launched in the helper's scope. The callback is held
 * weakly, so calls on a collected callback are skipped.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 *  @description  下载进度监听
 */
class DownloadProgressListener(
    /** 回调引用 */
    private val callback: WeakReference<LoadCallback>,
    /** 课程数据  */
    private val info: CourseBaseInfo,
) : FileDownloadListener {
    override fun onStatusListener(status: FileDownloadStatus, process: Int) {
        XLog.debug("PoetResourceLoadAndJumpHelper", "status=${status.name}  process=$process")
        when {
            // Success counts only once progress reaches 100; a success status with, say, 99 falls
            // to the progress branch and reports onProgress(99).
            status === FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS
                    && process >= 100 -> {
                PoetResourceLoadAndJumpHelper.scope.launch {
                    // 收到下载完成回调
                    callback.get()?.onLoaded(true)
                    callback.get()?.onResult(null, info.courseKey)
                }
            }
            status === FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR -> {
                PoetResourceLoadAndJumpHelper.scope.launch {
                    // 收到下载失败回调
                    callback.get()?.onLoaded(false)
                    callback.get()?.onResult("下载资源失败，请退出重试", null)
                }
            }
            else -> {
                PoetResourceLoadAndJumpHelper.scope.launch {
                    // 其它情况走下载进度回调
                    callback.get()?.onProgress(process)
                }
            }
        }
    }
}
