package com.baijiahulian.maodou.learntools.model

import java.io.Serializable

/**
 * The picture-book invite of a member (the vipInfo of the picture home's invite info): its state
 * (1 opens the invite at once) and what a share of it shows.
 */
class InviteInfo(
    val state: Int = 0,
    val shareShowInfo: ShareShowInfo = ShareShowInfo()
) : Serializable {
    override fun toString(): String = "InviteInfo(state=$state, shareShowInfo=$shareShowInfo)"
}

/** The picture book an invite shows, and the card (title, picture) of the share. */
class ShareShowInfo(
    val picBookId: Int = 0,
    val picBookName: String = "",
    val picBookEnName: String = "",
    val cover: String = "",
    val shareContent: ShareContent = ShareContent()
) : Serializable {
    override fun toString(): String = "ShareShowInfo(picBookId=$picBookId, picBookName=$picBookName, shareContent=$shareContent)"
}

class ShareContent(
    val title: String = "",
    val imageUrl: String = ""
) : Serializable {
    override fun toString(): String = "ShareContent(title=$title, imageUrl=$imageUrl)"
}
