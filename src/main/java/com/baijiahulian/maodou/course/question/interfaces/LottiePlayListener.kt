package com.baijiahulian.maodou.course.question.interfaces

/**
 * Told when the right-answer animation has played.
 */
interface LottiePlayListener {
    fun onPlayEnd()
}
