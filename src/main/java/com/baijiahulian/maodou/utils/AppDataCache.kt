package com.baijiahulian.maodou.utils

import com.ixtavan.ei.config.ConfigManager

/**
 * Values the home got from the server and other screens read: the VIP state (kept in
 * ConfigManager, where its readers look) and the parent video.
 */
object AppDataCache {
    var vipState: Int
        get() = ConfigManager.instance.getVipState()
        set(value) = ConfigManager.instance.setVipState(value)
    var parentVideoUrl: String = ""
    var parentVideoId: String = ""
}
