/*
 * Forwards the application, app id and environment value unchanged to AppConfig.init.
 */
package com.ixtavan.ei.common

import android.app.Application
import com.ixtavan.ei.common.config.AppConfig

object Config {
    fun init(application: Application, appId: String, env: Int){
        AppConfig.init(application, appId, env)
    }
}
