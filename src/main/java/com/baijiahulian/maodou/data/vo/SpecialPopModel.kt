package com.baijiahulian.maodou.data.vo

/**
 * A course's special pop-up: whether to show it and its picture.
 */
data class SpecialPopModel(
    var isShow: Int = 0,
    var imageUrl: String = ""
)
