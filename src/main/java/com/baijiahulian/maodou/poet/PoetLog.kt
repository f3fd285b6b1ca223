/*
 * Lazily creates one shared PoetLog using double-checked locking on the volatile instance, and
 * passes each writeLog call to Logger2.log.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.lib.log.Logger2

class PoetLog private constructor() {
    companion object {
        @Volatile
        private var instance: PoetLog? = null

        fun getInstance(): PoetLog {
            return instance ?: synchronized(this) {
                instance ?: PoetLog().also { instance = it }
            }
        }
    }

    fun writeLog(tag: String, message: String) {
        Logger2.log(tag, message)
    }
}
