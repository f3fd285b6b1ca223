package com.baijiahulian.maodou.poet

/**
 * How a theme's package load reports back: progress in percent, whether the package loaded, and
 * the result (a message to show, or the key of the loaded course to talk with); onComplete when
 * the course is done.
 */
interface LoadCallback {
    fun onProgress(process: Int)
    fun onLoaded(success: Boolean)
    fun onResult(errMsg: String?, jumpData: String?)
    fun onComplete() {}
}
