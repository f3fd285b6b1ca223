package com.ixtavan.ei.common.config

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor

/**
 * What the common library is set up with at start: the application, the app id and the API
 * environment, plus the interceptors every HTTP client gets.
 */
object AppConfig {

    private lateinit var app: Application
    private var appId: String = ""
    private var environment: Int = 0
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val interceptors = mutableListOf<Interceptor>()

    /** Whether popups play their voice (the route dialog reads it); on unless switched off. */
    var dialogVoiceSwitch: Boolean = true

    val instance: AppConfig
        get() = this

    val context: Context
        @JvmName("context") get() = app

    val application: Application
        @JvmName("application") get() = app

    fun init(application: Application, appId: String, env: Int) {
        app = application
        this.appId = appId
        environment = env
    }

    fun getApplication(): Application = app

    fun getContext(): Context = app

    fun getAppId(): String = appId

    fun getEnvironment(): Int = environment

    fun getHandler(): Handler = mainHandler

    fun isAudit(): Boolean = AppConfigManager.isAudit

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }
}
