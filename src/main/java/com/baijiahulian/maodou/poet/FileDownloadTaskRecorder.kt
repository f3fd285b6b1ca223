/*
 * Tracks one file's download status and stores it in MMKV under "file_download_task_" plus the
 * file path. On construction, a non-empty file on disk takes its status from storage. A missing or
 * empty file starts at INIT, and that INIT is written back to storage. refreshFileDownloadStatus
 * updates both the in-memory and the stored value, while getFileDownloadStatus reads only the
 * in-memory one.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.maodou.extern_course.storage.MMKVHolder
import com.baijiahulian.maodou.utils.FileUtils2
import com.tencent.mmkv.MMKV
import java.io.File

class FileDownloadTaskRecorder(filePath: String) {
    private val mSp: MMKV = MMKVHolder.getMMKV()
    private val mKey = "file_download_task_"
    private val mFilePath: String
    private var mCurrentDownloadStatus: FileDownloadStatus

    init {
        mFilePath = filePath
        val file = File(filePath)
        // A stored ERROR deletes the file and gives INIT. A stored DOWNLOADING, INIT or unknown
        // name also gives INIT, and PAUSE and SUCCESS are kept. The mapped value is not written
        // back to storage in this branch.
        if (file.exists() && file.length() > 0) {
            val status: String = getStatusFromSp(mFilePath)
            mCurrentDownloadStatus = if (status == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR.name) {
                FileUtils2.delete(
                    filePath
                )
                FileDownloadStatus.DOWNLOAD_STATUS_INIT
            } else if (status == FileDownloadStatus.DOWNLOAD_STATUS_INIT.name) {
                FileDownloadStatus.DOWNLOAD_STATUS_INIT
            } else if (status == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING.name) {
                FileDownloadStatus.DOWNLOAD_STATUS_INIT
            } else if (status == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_PAUSE.name) {
                FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_PAUSE
            } else if (status == FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS.name) {
                FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS
            } else {
                FileDownloadStatus.DOWNLOAD_STATUS_INIT
            }
        } else {
            mCurrentDownloadStatus = FileDownloadStatus.DOWNLOAD_STATUS_INIT
            refreshFileDownloadStatus(mFilePath, mCurrentDownloadStatus)
        }
    }

    fun refreshFileDownloadStatus(filePath: String, downloadStatus: FileDownloadStatus) {
        mCurrentDownloadStatus = downloadStatus
        mSp.encode(mKey + filePath, downloadStatus.name)
    }

    private fun getStatusFromSp(filePath: String): String {
        // Both a missing key and a null result yield INIT's name.
        return mSp.getString(
            mKey + filePath,
            FileDownloadStatus.DOWNLOAD_STATUS_INIT.name
        ) ?: FileDownloadStatus.DOWNLOAD_STATUS_INIT.name
    }

    fun getFileDownloadStatus(): FileDownloadStatus {
        return mCurrentDownloadStatus
    }
}
