/*
 * Downloads a course zip from a URL to a local path, unzips it into a sibling folder and registers
 * that folder with CourseManagerV3, reporting status and progress to weakly held listeners.
 * start() launches one IO coroutine that runs download() and then unZip(). During the download,
 * progress arrives through the inner mListener, which scales it to 80% and forwards it. Success
 * and 100 are announced only after unzipping. The working flag, mDownloadStatus and mProcess are
 * shared between that coroutine, the exception handler and notifyAllListener().
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ZipUtils
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CourseResourceDownloadAndUnzipTask(
    private val mName: String,
    private val mFilePath: String,
    private val mUrl: String,
    private val mVersion: Long
) {
    // 日志 TAG
    private val TAG = "CourseResDownloadAndUnzip"
    // 是否正在下载
    private val working = AtomicBoolean(false)
    /**
     * Last status sent to listeners; it stays DOWNLOADING through a finished download and turns
     * terminal only after unzip or on error.
     */
    private var mDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_INIT
    private var mProcess = 0
    // 协程
    private var job: Job? = null

    /**
     * 监听器
     */
    private val mListener =
        object : FileDownloadListener {

            private val children = HashSet<FileDownloadListener>()

            override fun onStatusListener(status: FileDownloadStatus, process: Int) {
                XLog.debug(TAG, "status = ${status.name}  process = $process")
                // 下载进度占总进度的 80%，剩余部分留给解压
                mProcess = (process * 0.8).toInt()
                // A finished download is reported as still downloading, so listeners never see
                // success before the archive has been extracted.
                if (status == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS) {
                  mDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING
                } else {
                    mDownloadStatus = status
                }
                notifyAllListener()
            }

            override fun addChild(listener: FileDownloadListener) {
                children.clear()
                children.add(listener)
            }
        }


    /**
     * Listeners are keyed by hashCode and held weakly, so a collected listener is skipped rather
     * than kept alive, though its entry stays in the map.
     */
    private val mDownloadListenerMap = ConcurrentHashMap<Int, WeakReference<FileDownloadListener>>()

    @Synchronized
    fun addFileDownloadListener(listener: FileDownloadListener) {
        val hashKey = listener.hashCode()
        // Re-adding the same listener does nothing; a different listener with an equal hash code
        // replaces the stored one.
        if (mDownloadListenerMap.containsKey(hashKey)) {
            val reference = mDownloadListenerMap[listener.hashCode()]
            if (listener == reference?.get()) {
                return
            }
        }
        mDownloadListenerMap[listener.hashCode()] =
            WeakReference(listener)
    }

    /**
     * 通知所有的监听者
     */
    @Synchronized
    private fun notifyAllListener() {
        XLog.debug(TAG, "downloadStatus=${mDownloadStatus.name}")
        for (listener in mDownloadListenerMap.values) {
            listener.get()?.onStatusListener(mDownloadStatus, mProcess)
        }
    }

    /**
     * 开始下载
     */
    fun start() {
        // Only one run at a time: a call while working is true returns without doing anything, and
        // working is reset at the end of the run or in the exception handler.
        if (working.compareAndSet(false, true)) {
            job?.cancel()
            job =
                CoroutineScope(
                    Dispatchers.IO + object : CoroutineExceptionHandler,
                        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
                        // Catches any exception escaping the launched block, reports a download
                        // error and clears working so start() can run again.
                        override fun handleException(context: CoroutineContext, exception: Throwable) {
                            XLog.debug(TAG, "error :${exception.message}")
                            // 广播下载失败
                            mDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR
                            notifyAllListener()
                            working.set(false)
                        }
                    }
                ).launch {
                    val status = download()
                    XLog.debug(TAG, "downloadStatus=${mDownloadStatus.name}")
                    if (status == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS) {
                        // 下载成功 开始解压文件
                        if (unZip()) {
                            XLog.debug(TAG, "unzipSuccess :${mDownloadStatus.name}")
                            // 广播下载成功
                            mProcess = 100
                            mDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS
                            notifyAllListener()
                        } else {
                            // 清除之前的错误目录
                            FileUtils2.delete(mFilePath)
                            // Removes the extraction folder too; for example /data/poem.zip maps
                            // to /data/poem.
                            FileUtils2.delete(mFilePath.replace(".zip", "", false))
                            // 广播解压失败
                            mDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_UNZIP_ERROR
                            notifyAllListener()
                        }
                    } else {
                        // 广播下载失败
                        mDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR
                        notifyAllListener()
                    }
                    working.set(false)
                }
        }
    }

    /**
     * 解压
     */
    private fun unZip(): Boolean {
        return try {
            // Drops every ".zip" in the path, case-sensitively, to name the folder the archive is
            // extracted into.
            val decompressionDir = mFilePath.replace(".zip", "", false)
            FileUtils2.prepareDir(decompressionDir)
            var fileDir = unZipRecourse(mFilePath, decompressionDir)
            // 准备创建courseResource
            val courseResource = CourseResourceV3(fileDir)
            // Registration is reached only if extraction returned without throwing; any throw here
            // yields false and the UNZIP_ERROR path in start().
            CourseManagerV3.addCache(mName, courseResource)
            CourseManagerV3.setCoursePath(mName, fileDir)
            CourseManagerV3.setCourseVersion(mName, mVersion)
            return true
        } catch (exception: Throwable) {
            XLog.debug(TAG, "ERROR unzip failed -> error message : ${exception.message}")
            return false
        }
    }
    
    /**
     * 下载资源
     */
    private suspend fun download(): FileDownloadStatus {
        val result = FileDownloadStatus.DOWNLOAD_STATUS_INIT
        if (result == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS) {
            return result
        }
        XLog.debug(TAG, "startDownload :${result.name}")
        XLog.debug(TAG, "mUrl :${mUrl}")

        try {
            // Suspends until the download ends, while progress reaches listeners through
            // mListener.
            return FileDownloadTaskManager.syncStartDownload(mFilePath, mUrl, mListener)
        } catch (exception: Throwable) {
            // A failed download falls through to return INIT, which start() treats as a download
            // error.
            XLog.debug(TAG, "download error : ${exception.message}")
        }
        return result
    }

    /**
     * 解压资源
     */
    @Synchronized
    private fun unZipRecourse(
        zipPath: String,
        destPath: String
    ): String {
        val file = File(zipPath)
        //解压文件
        ZipUtils.unzip(file, destPath)
        file.delete()
        var childFilePath = ""
        // Returns the first top-level entry whose name lacks "MACOSX" in any case, and that entry
        // becomes the course folder.
        File(destPath).listFiles()?.forEach {
            if (!it.name.contains("MACOSX", ignoreCase = true)) {
                return it.absolutePath
            }
        }
        // Empty when the folder is empty or holds only MACOSX entries.
        return childFilePath
    }
}
