package com.ixtavan.maodou.extern_course.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.maodou.extern_course.vm.CourseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Moves the course screen on by the download state: 1 the package is on disk and is loaded,
 * 2 it is downloaded, 5 the download is done and the package is unpacked and loaded, 8 the
 * download or the package failed and the screen closes. Loading ends in the view model's course
 * list, which opens the session.
 */
class DownloadStateObserver(private val activity: ExternCourseActivity) : Observer<Int> {

    private val viewModel: CourseViewModel
        get() = ViewModelProvider(activity).get(CourseViewModel::class.java)

    override fun onChanged(state: Int?) {
        XLog.d(ExternCourseActivity.TAG, "download state $state")
        when (state) {
            1 -> activity.lifecycleScope.launch(ExternCourseActivityExceptionHandler(CoroutineExceptionHandler, activity)) {
                viewModel.loadCourseV2(activity.mCourseBaseInfo.courseTitle)
            }
            2 -> activity.startDownload()
            5 -> activity.lifecycleScope.launch(ExternCourseActivityExceptionHandler(CoroutineExceptionHandler, activity)) {
                viewModel.handleResource()
            }
            8 -> {
                showToastOnTop("课程下载失败，请稍后重试")
                activity.finish()
            }
        }
    }
}
