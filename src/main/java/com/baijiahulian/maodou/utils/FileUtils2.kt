package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.utils.XLog
import java.io.File

object FileUtils2 {

    /** The app's own files folder, under which the course packages are kept. */
    val root: String
        get() = com.ixtavan.ei.common.config.AppConfig.getContext().filesDir.absolutePath

    /** Free space there, in MB. */
    val memorySize: Long
        get() = java.io.File(root).usableSpace / 1024 / 1024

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
