package com.baijiahulian.maodou.radio.model

/** The user's chosen show type (1 all, 2 songs, 3 poems) and whether the user has the radio's rights. */
class RadioCheckStatus {
    var showType: Int = 1
    var hasRight: Boolean = false

    override fun toString(): String = "RadioCheckStatus(showType=$showType, hasRight=$hasRight)"
}
