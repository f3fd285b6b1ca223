/*
 * Calling this notifier runs onComplete on a weakly held LoadCallback, and does nothing once that
 * callback has been collected.
 */
package com.baijiahulian.maodou.poet

import java.lang.ref.WeakReference

/**
 *  @description  课程完成回调
 */
class CompletionNotifier(
    /** 回调引用 */
    private val callback: WeakReference<LoadCallback>
) {
    operator fun invoke() {
        callback.get()?.onComplete()
    }
}
