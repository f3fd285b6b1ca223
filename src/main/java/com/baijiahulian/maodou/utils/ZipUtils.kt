/*
 * Unpacks zip archives, from a file or from an app asset, into a target folder. For an asset, the
 * zip is first copied to a temporary file in the cache folder, because ZipFile reads from a file;
 * the copy is deleted whether or not the unpacking succeeds.
 */
package com.baijiahulian.maodou.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {

    /**
     * Unpacks [zipFile] into [destPath]. An entry that would land outside destPath is refused.
     */
    fun unzip(zipFile: File, destPath: String) {
        val dest = File(destPath)
        dest.mkdirs()
        // Canonical paths resolve ".." and links. The trailing separator stops a sibling from
        // passing the check: for a target /a/b, the entry "../b2/x" gives /a/b2/x, which starts
        // with "/a/b" but not with "/a/b/".
        val root = dest.canonicalPath + File.separator
        ZipFile(zipFile).use { zip ->
            for (entry in zip.entries()) {
                val out = File(dest, entry.name)
                if (!out.canonicalPath.startsWith(root)) {
                    throw IOException("zip entry outside the target: ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    // Parent folders are made here because an entry for a file can come before its
                    // folder's entry, or with no folder entry at all.
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        out.outputStream().use { input.copyTo(it) }
                    }
                }
            }
        }
    }

    /**
     * Unpacks the zip [assetName] of the app's assets into [destPath], as [unzip] does.
     */
    fun unzipFromAssets(context: Context?, assetName: String, destPath: String) {
        val app = requireNotNull(context) { "no context to read the assets" }
        val copy = File.createTempFile("asset", ".zip", app.cacheDir)
        try {
            app.assets.open(assetName).use { input -> copy.outputStream().use { input.copyTo(it) } }
            unzip(copy, destPath)
        } finally {
            copy.delete()
        }
    }
}
