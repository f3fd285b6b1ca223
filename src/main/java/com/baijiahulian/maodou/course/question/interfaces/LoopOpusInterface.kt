package com.baijiahulian.maodou.course.question.interfaces

/**
 * The answer to one poll of an uploaded work's scoring: status 1 done, 2 failed, else pending.
 */
interface LoopOpusInterface {
    fun onSuccess(status: Int, gotoNext: Boolean)

    fun onFailed()
}
