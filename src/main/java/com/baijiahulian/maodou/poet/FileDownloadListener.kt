package com.baijiahulian.maodou.poet

/**
 * Callbacks may run on an IO thread. addChild does nothing unless overridden.
 */
interface FileDownloadListener {
    /**
     * @param status 当前的下载状态
     * @param process 下载的进度
     */
    fun onStatusListener(
        status: FileDownloadStatus,
        process: Int
    )

    /**
     * 添加子listener
     */
    fun addChild(listener: FileDownloadListener) {}
}
