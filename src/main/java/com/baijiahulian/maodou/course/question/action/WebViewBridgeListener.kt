package com.baijiahulian.maodou.course.question.action

interface WebViewBridgeListener {
    fun heartBeat(isHearting: Boolean)

    /** The page asks for a bundle of local resources; data names its callback. */
    fun getBundle(data: String) {}

    /** The page's game is over, with its result. */
    fun gameOver(data: String) {}

    /** A script the app ran in the page has finished. */
    fun loadJsFinished(function: String) {}

    companion object {
        const val HEART_BEAT_DELAY = 12000L
    }
}
