package com.baijiahulian.maodou.poet.res

/**
 * How a poet's animation resource download reports back: progress in percent, the poet with its
 * unpacked animations, or the failure.
 */
interface AIPoetAnimDownloadListener {
    fun onProgress(progress: Int)
    fun onComplete(item: AIPoetAnimRes)
    fun onFailed(error: Throwable)
}
