/*
 * Hands out one shared download task per course name, version and URL, creating it on first
 * request and returning null for empty strings or a negative version.
 */
package com.baijiahulian.maodou.poet

import android.text.TextUtils
import com.ixtavan.ei.common.utils.XLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 课件包下载管理类
 * 1. 确保相同的任务只被执行一次
 * 2. 以课件名称、版本和地址维护下载任务
 */
object CourseResourceLoadManager {
    private val mDownloadTaskMap =  ConcurrentHashMap<String, CourseResourceDownloadAndUnzipTask>()
    @Synchronized
    fun getCourseResourceDownloadTask(
        name: String,
        filePath: String,
        url: String,
        version: Long
    ): CourseResourceDownloadAndUnzipTask? {
        XLog.debug("CourseResourceLoadManager", "name=$name,filePath=$filePath,url=$url,version=$version")
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url) || version < 0) {
            XLog.debug("CourseResourceLoadManager", "getCourseResourceDownloadTask -> params error")
            return null
        }
        val key = name + version + url
        if (!mDownloadTaskMap.containsKey(key)) {
            val downloadTask = CourseResourceDownloadAndUnzipTask(name, filePath, url, version)
            mDownloadTaskMap[key] = downloadTask
        }
        return mDownloadTaskMap[key]!!
    }

}
