package com.baijiahulian.maodou.res.common

import android.app.Application
import java.io.File

/**
 * Where the app's downloaded and unpacked resources live: a "res" folder in the app's files
 * directory, made at init.
 */
class ResManager {
    var resDir: File? = null
        private set

    fun init(app: Application) {
        resDir = File(app.filesDir, "res").apply { mkdirs() }
    }

    companion object {
        val instance: ResManager by lazy { ResManager() }
    }
}
