/*
 * Streams one URL into one file and reports each status change and percent progress to the
 * registered listeners. Every report goes through notify, which records the status before telling
 * the listeners, so downloadStatus reads back the last report. Only the first report of a fresh
 * download comes on the caller's thread; the rest come from the download thread, and listeners
 * added later get nothing replayed.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.ei.common.utils.XLog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Downloads one URL into one file on its own thread and tells its listeners the status and the
 * progress in percent. The status is kept by a FileDownloadTaskRecorder, so a file finished
 * before is not fetched again.
 */
class FileDownloadTask(private val downloadUrl: String, private val filePath: String) {

    private val TAG = "FileDownloadTask"
    private val recorder = FileDownloadTaskRecorder(filePath)
    /**
     * Copy-on-write, so listeners can be added from another thread while the download thread
     * iterates over them; adding the same listener twice keeps one.
     */
    private val children = CopyOnWriteArraySet<FileDownloadListener>()

    val downloadStatus: FileDownloadStatus
        get() = recorder.getFileDownloadStatus()

    fun addChild(listener: FileDownloadListener) {
        children.add(listener)
    }

    private fun notify(status: FileDownloadStatus, progress: Int) {
        recorder.refreshFileDownloadStatus(filePath, status)
        for (child in children) {
            child.onStatusListener(status, progress)
        }
    }

    fun start() {
        // A recorded success counts only while the file is non-empty; a missing or empty file is
        // fetched again.
        if (downloadStatus == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS && File(filePath).length() > 0) {
            notify(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS, 100)
            return
        }
        notify(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING, 0)
        Thread {
            val file = File(filePath)
            try {
                file.parentFile?.mkdirs()
                client.newCall(Request.Builder().url(downloadUrl).build()).execute().use { response ->
                    val body = response.body()
                    // A failed status or a missing body goes through the same catch as network
                    // errors.
                    if (!response.isSuccessful || body == null) {
                        throw IllegalStateException("download failed: ${response.code()}")
                    }
                    val total = body.contentLength()
                    var read = 0L
                    var lastProgress = 0
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                read += n
                                // Example: with total 200000, a first read of 8192 bytes gives
                                // 8192*100/200000 = 4. With an unknown length (-1) progress stays
                                // 0, and since it never changes no further downloading reports
                                // follow.
                                val progress = if (total > 0) (read * 100 / total).toInt() else 0
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    notify(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING, progress)
                                }
                            }
                        }
                    }
                }
                notify(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS, 100)
            } catch (e: Exception) {
                XLog.debug(TAG, "download error: ${e.message}")
                // The partial file is removed, so it can never pass the non-empty check above.
                file.delete()
                notify(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR, 0)
            }
        }.start()
    }

    companion object {
        private val client = OkHttpClient()
    }
}
