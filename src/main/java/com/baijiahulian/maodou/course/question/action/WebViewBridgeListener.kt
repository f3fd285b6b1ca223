package com.baijiahulian.maodou.course.question.action

interface WebViewBridgeListener {
    fun heartBeat(isHearting: Boolean)

    companion object {
        const val HEART_BEAT_DELAY = 12000L
    }
}
