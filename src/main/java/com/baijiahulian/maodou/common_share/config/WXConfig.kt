package com.baijiahulian.maodou.common_share.config

/**
 * WeChat ids the app opens chats and mini programs with. They are blanked in the code, so they are
 * settings: the system properties maodou.wx.corpId (the customer-service corp id) and
 * maodou.wx.miniUserName (the default mini program), empty when unset.
 */
object WXConfig {
    val corpId: String
        get() = System.getProperty("maodou.wx.corpId", "")

    val defaultUserName: String
        get() = System.getProperty("maodou.wx.miniUserName", "")
}
