package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.utils.XLog
import java.io.File

object FileUtils2 {

    /**
     * Copies [source] to [destPath]; false when the source is missing or the copy fails.
     */
    fun copy(source: File, destPath: String): Boolean {
        return try {
            source.copyTo(File(destPath), overwrite = true)
            true
        } catch (e: Exception) {
            XLog.e("FileUtils2", "copy ${source.path} -> $destPath : ${e.message}")
            false
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    fun delete(path: String): Boolean {
        return File(path).deleteRecursively()
    }

    /** Makes the folder [path] with its parents; true when it is there. */
    fun prepareDir(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    fun readText(path: String): String {
        return File(path).readText()
    }
}
