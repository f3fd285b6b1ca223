package com.baijiahulian.maodou.rnlib.module

/**
 * The state of downloading a companion app's package, posted to the RN container.
 * status: 1 start downloading `data` (the URL) for the package `appId`; 3 `data` is the progress;
 * 2 go back; 0 close. `source` is where the download was asked from.
 */
class LoveReadDownLoadEvent(
    val status: Int,
    val data: Any? = null,
    val appId: String = "",
    val source: Int = 0
)
