package com.baijiahulian.maodou

import android.app.Application
import com.ixtavan.ei.common.config.AppConfig

/**
 * The running application for the course code: the one MainApplication hands to AppConfig.init.
 */
object CourseApplication {
    val instance: Application
        get() = AppConfig.getApplication()
}
