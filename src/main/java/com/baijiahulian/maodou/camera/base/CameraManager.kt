package com.baijiahulian.maodou.camera.base

import android.app.Application

/**
 * The camera of the recording screens, set up at start with the application.
 */
class CameraManager {
    var application: Application? = null
        private set

    fun init(app: Application) {
        application = app
    }

    companion object {
        val instance: CameraManager by lazy { CameraManager() }
    }
}
