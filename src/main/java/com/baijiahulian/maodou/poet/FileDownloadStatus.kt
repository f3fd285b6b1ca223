package com.baijiahulian.maodou.poet

/**
 * The states of a file download; the name is what FileDownloadTaskRecorder stores.
 */
enum class FileDownloadStatus {
    DOWNLOAD_STATUS_INIT,
    DOWNLOAD_STATUS_DOWNLOADING,
    DOWNLOAD_STATUS_DOWNLOAD_SUCCESS,
    DOWNLOAD_STATUS_DOWNLOAD_ERROR,
    DOWNLOAD_STATUS_DOWNLOAD_PAUSE,
    DOWNLOAD_STATUS_UNZIP_ERROR
}
