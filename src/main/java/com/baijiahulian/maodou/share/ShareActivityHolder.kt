package com.baijiahulian.maodou.share

/**
 * The share-poem-card activity as this process knows it: whether the user has joined it. The pay
 * page asks before showing its "stay" popup when the user leaves the activity page.
 */
class ShareActivityHolder private constructor() {

    var participantState = false

    fun isParticipantState(): Boolean = participantState

    companion object {
        private val holder by lazy { ShareActivityHolder() }

        fun getInstance(): ShareActivityHolder = holder
    }
}
