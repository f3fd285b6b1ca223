package com.baijiahulian.maodou.data.vo

/**
 * What a shared work shows: its title, picture and link.
 */
data class ShareDetailModel(
    var title: String = "",
    var desc: String = "",
    var imageUrl: String = "",
    var url: String = ""
)
