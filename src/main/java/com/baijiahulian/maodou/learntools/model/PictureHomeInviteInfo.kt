package com.baijiahulian.maodou.learntools.model

import java.io.Serializable

/**
 * The picture home's member state: isVip 1 for a member, the member's invite, and the course
 * offer to show (needShow 1) with its picture, voice and button text.
 */
class PictureHomeInviteInfo(
    val isVip: Int = 0,
    val vipInfo: InviteInfo = InviteInfo(),
    val courseBuy: CourseBuy = CourseBuy()
) : Serializable {
    override fun toString(): String = "PictureHomeInviteInfo(isVip=$isVip, vipInfo=$vipInfo, courseBuy.needShow=${courseBuy.needShow})"
}

class CourseBuy(
    val needShow: Int = 0,
    val bgUrl: String = "",
    val voiceUrl: String = "",
    val btnText: String = ""
) : Serializable
