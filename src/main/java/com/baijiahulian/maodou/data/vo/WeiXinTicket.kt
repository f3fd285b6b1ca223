package com.baijiahulian.maodou.data.vo

/**
 * The WeChat SDK ticket the QR login signs its request with.
 */
class WeiXinTicket(
    val ticket: String = ""
)
