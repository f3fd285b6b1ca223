package com.baijiahulian.maodou.ui.transfer_introduction.bean

/**
 * One poster of the invite page: its picture, the line under it, the link its QR code carries,
 * its time (which tells the posters apart on the page) and its number in the pager's indicator.
 */
data class PosterBean(
    val text: String = "",
    val imageUrl: String = "",
    val scanText: String = "",
    val time: String = "",
    var indicator: String = ""
)
