package com.baijiahulian.maodou.widget.common

import android.app.Application

/**
 * The application, for code that has no context of its own (widgets, display helpers, view
 * models). Set once at start by init.
 */
class AppContextHolder {
    var application: Application? = null
        private set

    fun init(app: Application) {
        application = app
    }

    companion object {
        val instance: AppContextHolder by lazy { AppContextHolder() }
    }
}
