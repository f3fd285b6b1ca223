package com.baijiahulian.maodou.res.util

/**
 * Names of resource files on disk.
 */
object ResFileUtils {
    /**
     * The folder a resource zip unpacks to: its name without the extension ("payweb.zip" gives
     * "payweb").
     */
    fun getFolderName(zipName: String): String = zipName.substringBeforeLast('.')
}
