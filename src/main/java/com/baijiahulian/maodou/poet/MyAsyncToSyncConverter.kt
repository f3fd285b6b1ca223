/*
 * Turns a callback-style operation into a blocking call. asyncToSync runs the given block, then
 * waits on a private lock until resume stores a value or the timeout passes, and returns that
 * value. The needLocked flag is set by resume under the same lock, so a resume that comes before
 * the wait skips the wait. Once resumed, an instance never waits again, so later asyncToSync calls
 * on it return the stored value at once.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.ei.common.utils.XLog

class MyAsyncToSyncConverter<T> {
    private var value: T? = null

    private val lock = Object()
    // 已调用resume后不再等待
    private var needLocked: Boolean = true
    /**
     * @param function 待执行函数， 将异步执行改成同步执行 (默认超时时间为Int.MAX_VALUE毫秒)
     */
    fun asyncToSync(function: () -> Unit): T? {
        return asyncToSync(function, Int.MAX_VALUE.toLong())
    }

    /**
     * @param function 待执行函数， 将异步执行改成同步执行
     * @param overTime 超时时间
     */
    fun asyncToSync(function: () -> Unit, overTime: Long): T? {
        try {
            function.invoke()
        } catch (e: Exception) {
            XLog.debug(TAG, "function.invoke()" + getKey() + " -> error=" + e.message)
            // A block that throws gives null without any waiting, even if it already called
            // resume.
            return null
        }
        synchronized(lock) {
            try {
                // Because this check runs under the lock, a resume racing with the block is seen
                // either here or as the notify that ends the wait.
                if (needLocked) {
                    XLog.debug(TAG,
                        "syncToAsync" + getKey() + " -> lock.wait() start"
                    )
                    // After a timeout or a spurious wakeup, the current value is returned, which
                    // is null if resume has not run.
                    lock.wait(overTime)
                    XLog.debug(TAG,
                        "syncToAsync" + getKey() + " -> lock.wait() end"
                    )
                }
            } catch (e: Exception) {
                XLog.debug(TAG,
                    "syncToAsync" + getKey() + " -> lock.wait() error:" + e.message
                )
            }
        }
        return value
    }

    fun resume(value: T) {
        synchronized(lock) {
            this.value = value
            needLocked = false
            try {
                XLog.debug(TAG, "syncToAsync" + getKey() + " -> lock.notify()")
                lock.notifyAll()
            } catch (e: Exception) {
                XLog.debug(TAG,
                    "resume" + getKey() + " -> notify error:" + e.message
                )
            }
        }
    }

    private fun getKey(): String {
        return " converter=" + this.hashCode() + "}"
    }

    companion object {
        private const val TAG = "MyAsyncToSyncConverter"
    }
}
