package com.baijiahulian.maodou.utils

/**
 * Values the home got from the server and other screens read: the VIP state and the parent video.
 */
object AppDataCache {
    var vipState: Int = 0
    var parentVideoUrl: String = ""
    var parentVideoId: String = ""
}
