package com.baijiahulian.maodou.course.question.birdge

/**
 * What a Cocos interactive page tells its question: it is ready (with the page's params; type is
 * the load type of the page), a part of it played to its end, and it is done (with its result).
 */
interface CocosInteractiveListener {
    fun loadReady(params: String?)

    fun loadReady(params: String?, type: Int)

    fun playEnded(data: String?)

    fun cocosFinish(params: String?)
}
