/*
 * A coroutine exception handler for the course screen's loading jobs: any uncaught failure is
 * logged and turns the view model's download state to 8, which the download state observer treats
 * as a failed download.
 */
package com.ixtavan.maodou.extern_course.ui

import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.vm.CourseViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A failure while the course is downloaded or loaded counts as a failed download (state 8).
 */
class ExternCourseActivityExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val activity: ExternCourseActivity
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        XLog.e(ExternCourseActivity.TAG, "course failed: $exception")
        // LiveData's value may only be set on the main thread, and the failure can come from any
        // dispatcher.
        activity.runOnUiThread {
            ViewModelProvider(activity).get(CourseViewModel::class.java).downloadState.value = 8
        }
    }
}
