/*
 * Shares one FileDownloadTask per file path and URL pair, and lets a caller block until that
 * download ends. syncStartDownload wraps the caller's listener in a wrapper that records each
 * status. On error, success or pause, the wrapper hands that status to a MyAsyncToSyncConverter,
 * which keeps the calling thread waiting until then. startDownload looks up or creates the task
 * through the synchronized getTask, adds the wrapper to it, and starts the task unless it already
 * reports downloading. Tasks are held only through weak references, so a task that is no longer
 * strongly reachable is rebuilt on the next request.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.ei.common.utils.XLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object FileDownloadTaskManager {

    private val TAG = "FileDownloadTaskManager"

    /**
     * Keyed by getKey's path-and-URL string; an entry whose task has been collected stays in the
     * map until getTask overwrites it.
     */
    private val mFileDownloadTaskMap: MutableMap<String, WeakReference<FileDownloadTask>> = ConcurrentHashMap()

    /**
     * @param downloadUrl 文件下载地址
     * @param filePath 文件存储或读取地址
     * 启动文件下载，直接返回，回调函数onStatusListener监听文件下载状态
     */
    private fun startDownload(
        filePath: String,
        downloadUrl: String,
        listener: FileDownloadListener
    ) {
        val key = getKey(filePath, downloadUrl)
        XLog.debug(TAG, "startDownload filePath=${filePath}")
        XLog.debug(TAG, "startDownload downloadUrl=${downloadUrl}")
        val task = getTask(key, downloadUrl, filePath)
        task.addChild(listener)
        // A task that is already downloading is not restarted; the new listener is only added to
        // it as a child.
        if (task.downloadStatus != FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
            task.start()
        }
    }

    /**
     * Example: path "p" and URL "u" give the key "p_u".
     */
    private fun getKey(filePath: String, downloadUrl: String) = filePath + "_" + downloadUrl

    /**
     * Synchronized on the object, so two concurrent callers with the same key get one shared task
     * instead of each creating and storing its own.
     */
    @Synchronized
    private fun getTask(
        key: String,
        downloadUrl: String,
        filePath: String
    ): FileDownloadTask {
        // get() yields null both when no entry exists and when the weakly held task was collected;
        // in either case a fresh task is made and stored.
        var task = mFileDownloadTaskMap[key]?.get()
        if (null == task) {
            task = FileDownloadTask(downloadUrl, filePath)
            mFileDownloadTaskMap[key] = WeakReference(task)
        }
        return task
    }

    /**
     * @param downloadUrl 文件下载地址
     * @param filePath 文件存储或读取地址
     * @param listener 文件下载监听
     *
     * 启动文件下载，待下载结束后，返回最终下载结果
     */
    suspend fun syncStartDownload(
        filePath: String,
        downloadUrl: String,
        listener: FileDownloadListener
    ): FileDownloadStatus {
        // Last status the wrapper recorded; the catch block returns it if waiting throws.
        var downloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_INIT
        try {
            // asyncToSync runs the block on this thread, then blocks the thread until resume is
            // called; its default timeout is Int.MAX_VALUE milliseconds.
            val converter = MyAsyncToSyncConverter<FileDownloadStatus>()
            val status = converter.asyncToSync {
                val fileDownloadListener = object : FileDownloadListener {
                    private var isCancelled = false

                    override fun addChild(listener: FileDownloadListener) {
                        super.addChild(listener)
                    }

                    // Every status goes to the caller's listener first and is then recorded; only
                    // error, success and pause end the wait.
                    override fun onStatusListener(status: FileDownloadStatus, progress: Int) {
                        listener.onStatusListener(status, progress)
                        when (status) {
                            FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR -> {
                                downloadStatus =
                                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR
                                XLog.debug(
                                    TAG, "onStatusListener -> FileDownloadStatus.DOWNLOAD_STATUS_ERROR"
                                )
                                if (!isCancelled) {
                                    // Error and success resume from a new thread, while pause
                                    // resumes directly on the thread delivering the callback.
                                    Thread {
                                        converter.resume(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR)
                                    }.start()
                                }
                            }
                            FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS -> {
                                downloadStatus =
                                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS
                                XLog.debug(
                                    TAG,
                                    "onStatusListener -> FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS"
                                )
                                if (!isCancelled) {
                                    Thread {
                                        converter.resume(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS)
                                    }.start()
                                }
                            }
                            FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_PAUSE -> {
                                downloadStatus =
                                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_PAUSE
                                XLog.debug(
                                    TAG,
                                    "onStatusListener -> FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_PAUSE"
                                )
                                if (!isCancelled) {
                                    converter.resume(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_PAUSE)
                                }
                            }
                            FileDownloadStatus.DOWNLOAD_STATUS_INIT -> {
                                downloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_INIT
                            }
                            FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING -> {
                                downloadStatus =
                                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING
                            }
                            else -> {}
                        }
                    }
                }
                // The wrapper becomes a child of the caller's listener as well as of the task.
                listener.addChild(fileDownloadListener)
                startDownload(filePath, downloadUrl, fileDownloadListener)
            }
            // asyncToSync returns null when the block throws or when the wait ends without a
            // resume; both cases are reported as error.
            return status ?: FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR
        } catch (e: Throwable) {
            XLog.debug(TAG, "syncStartDownload error:${e.message}")
            // Reports the last status the wrapper recorded, or DOWNLOAD_STATUS_INIT if no callback
            // arrived.
            return downloadStatus
        }
    }
}
