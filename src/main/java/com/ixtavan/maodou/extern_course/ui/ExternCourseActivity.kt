/*
 * Shows a download overlay for an external reading course, then opens its first session once the
 * course is ready. onCreate inflates the layout and gets a CourseViewModel, and initData builds a
 * CourseBaseInfo from the "sourcePackageUrl" extra. initData then observes the view model and
 * calls checkCourse. startDownload feeds the download progress into a Lottie offset and into
 * downloadState. When courseList emits, showCloudClose hides the overlay, the activity routes to
 * ExternSessionActivity and finishes.
 */
package com.ixtavan.maodou.extern_course.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.log.Logger2
import com.ixtavan.maodou.extern_course.CourseFileConfig
import com.ixtavan.maodou.extern_course.binding.ExternCourseActivityBinding
import com.ixtavan.maodou.extern_course.data.CourseBaseInfo
import com.ixtavan.maodou.extern_course.initQuestionConfigV3
import com.ixtavan.maodou.extern_course.initSessionType
import com.ixtavan.maodou.extern_course.vm.CourseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils

class ExternCourseActivity : BaseActivity() {

    companion object {
        const val TAG = "ExternCourseActivity"
    }

    private var startDownloadTime: Long = 0
    private lateinit var binding: ExternCourseActivityBinding
    private lateinit var courseViewModel: CourseViewModel

    //for download
    private var courseTitleForDownload: String = ""
    /**
     * Built in initData. startDownload and the courseList observer read it, so it must be set
     * before either runs.
     */
    lateinit var mCourseBaseInfo: CourseBaseInfo

    //for report
    private var courseSessionName: String = ""
    private var courseName: String = ""
    private var courseNameForReport: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent(this.window, true)
        binding = ExternCourseActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        courseViewModel = ViewModelProvider(this).get(CourseViewModel::class.java)

        // Runs after binding and courseViewModel are assigned, because initData observes the view
        // model and showCloudClose uses the binding.
        initData()
        initView()

    }


    override fun onDestroy() {
        super.onDestroy()
    }


    private fun initData() {
        initSessionType()
        initQuestionConfigV3()
        courseSessionName = "extern_read_session"
        courseName = "extern_read"
        // Joins the names in opposite orders: the report name becomes
        // "extern_read_extern_read_session", and the download title becomes
        // "extern_read_session_extern_read".
        courseNameForReport = "${courseName}_${courseSessionName}"
        courseTitleForDownload = "${courseSessionName}_${courseName}"
        val courseUrl = intent.getStringExtra("sourcePackageUrl") ?: ""
        Logger2.log(TAG, "courseUrl $courseUrl")
        mCourseBaseInfo = CourseBaseInfo(
            0,
            courseUrl,
            CourseFileConfig.getCourseDir() + courseUrl.substring(courseUrl.indexOf("/") + 1),
            courseTitleForDownload,
            1,
            null,
            courseNameForReport,
        )

        courseViewModel.downloadState.observe(this, DownloadStateObserver(this@ExternCourseActivity))
        // Handles every courseList emission the same way: it starts the session at position 0 with
        // sessionId "0", then closes this activity.
        courseViewModel.courseList.observe(this, {
            Logger2.log(TAG, "courseList ready")
            showCloudClose()
            mCourseBaseInfo.sessionId = "0"
            ARouter.getInstance().build("/extern/ExternSessionActivity")
                .withString("course_title", mCourseBaseInfo.courseTitle)
                .withInt("session_position", 0)
                .withParcelable("course_base_info", mCourseBaseInfo)
                .navigation()
            finish()
        })
        courseViewModel.checkCourse(mCourseBaseInfo.courseTitle, mCourseBaseInfo.courseId, mCourseBaseInfo.resUrl)
    }

    fun showCloudClose() {
        Logger2.log(TAG, "showCloudClose: ")
        // factor is the pixel width of 210dp divided by 100. At 630px this gives 6.3, so progress
        // 100 moves the animation the full 630px.
        val factor = AutoSizeUtils.dp2px(this, 210f) / 100f
        binding.downloadLottie.translationX = 1f * 100 * factor
        // Waits 200ms after the final offset before it cancels the animation and hides the layout.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            binding.downloadLottie.cancelAnimation()
            binding.downloadLayout.visibility = View.GONE
        }
    }

    fun startDownload() {
        lifecycleScope.launch(
            Dispatchers.IO + ExternCourseActivityExceptionHandler(
                CoroutineExceptionHandler, this
            )
        ) {
            val factor = AutoSizeUtils.dp2px(this@ExternCourseActivity, 210f) / 100f
            // 记录开始下载的时间
            startDownloadTime = System.currentTimeMillis()
            // The view model needs courseBaseInfo set before startDownload is called.
            courseViewModel.courseBaseInfo = mCourseBaseInfo
            courseViewModel.startDownload()
            // LiveData.observe must be called on the main thread, so this step leaves the IO
            // context. If downloadProgress is null, nothing is observed.
            withContext(Dispatchers.Main) {
                courseViewModel.downloadProgress?.observe(
                    this@ExternCourseActivity
                ) {
                    Logger2.log(TAG, "download progress : ${it.progress} ${it.status}")
                    // Only these exact progress/status pairs write to downloadState, which the
                    // DownloadStateObserver from initData receives. Any other update only moves
                    // the animation.
                    if (it.progress == 100 && it.status == 1) {
                        courseViewModel.downloadState.value = 5
                    } else if (it.progress == 0 && it.status == -1) {
                        courseViewModel.downloadState.value = 8
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) {
                            // The 0.8 scale keeps the in-progress offset below full width: with
                            // factor 6.3, progress 50 gives 252px.
                            binding.downloadLottie.translationX = 1f * it.progress * factor * 0.8f
                        }
                    }
                }
            }
        }
    }


    private fun initView() {
    }
}
