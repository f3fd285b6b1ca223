/*
 * Tracks the simple class name of the activity resumed most recently. The lazy single instance
 * registers its lifecycle callback only on first use of instance, so activities resumed before
 * that go unseen, and currentInfo just reads the stored name.
 */
package com.baijiahulian.maodou.ui.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.baijiahulian.maodou.CourseApplication

/**
 * Knows the screen on top, for the logs of resource errors.
 */
class UiManagerHelper private constructor() {
    /**
     * Empty until the first resume after registration, and never cleared on pause or destroy, so
     * it can still name a screen that has closed.
     */
    private var current: String = ""

    init {
        CourseApplication.instance.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                current = activity.javaClass.simpleName
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The name of the screen last resumed. */
    fun currentInfo(): String = current

    companion object {
        val instance: UiManagerHelper by lazy { UiManagerHelper() }
    }
}
