/*
 * Calling this notifier tells a weakly held LoadCallback that loading failed and passes it a retry
 * message.
 */
package com.baijiahulian.maodou.poet

import java.lang.ref.WeakReference

/**
 *  @description  下载失败回调
 */
class DownloadFailureNotifier(
    /** 回调引用 */
    private val callback: WeakReference<LoadCallback>
) {
    operator fun invoke() {
        callback.get()?.onLoaded(false)
        callback.get()?.onResult("下载资源失败，请退出重试", null)
    }
}
