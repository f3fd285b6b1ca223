package com.baijiahulian.maodou.radio.model

import java.io.Serializable

/**
 * One radio track. type -1 marks the list's "continue" row; freeType 1 is free to play, any
 * other value needs the user's rights; isLocked is set by the screen for a user without them.
 */
class RadioItemInfo : Serializable {
    var id: Int = -1
    var name: String = ""
    var title: String = ""
    var type: Int = 0
    var cover: String = ""
    var image: String = ""
    var url: String = ""
    var freeType: Int = 0
    var isLocked: Boolean = false

    override fun toString(): String = "RadioItemInfo(id=$id, title=$title, freeType=$freeType, isLocked=$isLocked)"
}
