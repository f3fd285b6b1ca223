package com.baijiahulian.maodou.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.MainApplication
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

    /** Where the follow-read recordings of the picture books go (<cacheDir>/follow). */
    fun getFollowPath(): String = MainApplication.instance.cacheDir.absolutePath + File.separator + "follow"

    /** A picture file as a drawable; null when it can't be read. */
    fun loadDrawable(context: Context, path: String): Drawable? =
        BitmapFactory.decodeFile(path)?.let { BitmapDrawable(context.resources, it) }
}
