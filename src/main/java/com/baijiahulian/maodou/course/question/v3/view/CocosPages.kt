package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import java.io.File

/**
 * The app's own Cocos games: each ships in the assets (cocos/<name>/...) and is copied into the
 * files folder on first use, so its page can load its files by relative path.
 */
internal object CocosPages {
    fun page(context: Context, name: String): File? {
        val folder = File(context.filesDir, "cocos" + File.separator + name)
        val page = File(folder, "index.html")
        if (page.exists()) return page
        return try {
            copy(context, "cocos/$name", folder)
            if (page.exists()) page else null
        } catch (e: Exception) {
            folder.deleteRecursively()
            null
        }
    }

    private fun copy(context: Context, assetPath: String, target: File) {
        val children = context.assets.list(assetPath) ?: return
        if (children.isEmpty()) {
            target.parentFile?.mkdirs()
            context.assets.open(assetPath).use { input -> target.outputStream().use { input.copyTo(it) } }
            return
        }
        target.mkdirs()
        children.forEach { copy(context, "$assetPath/$it", File(target, it)) }
    }
}
