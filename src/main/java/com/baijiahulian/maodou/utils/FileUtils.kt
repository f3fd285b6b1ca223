package com.baijiahulian.maodou.utils

import java.io.File

object FileUtils {

    /**
     * Deletes a folder with everything in it.
     */
    fun deleteFolder(path: String): Boolean {
        return File(path).deleteRecursively()
    }
}
