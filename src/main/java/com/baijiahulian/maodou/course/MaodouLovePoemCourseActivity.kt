/*
 * Shows one course's sessions as a horizontal list and routes a tapped session to the right
 * screen. On create it reads intent extras into fields and shared Constants, then either downloads
 * the course package or loads it from disk. After loading, verifySession fetches each session's
 * status from the server, trims the list and the cached course model to the returned ids, and
 * fills the adapter. A tap checks microphone and camera permissions according to the subType that
 * checkPermissions computed, then opens the session or the study report through ARouter. On first
 * login a guide video plays over the list, and when it ends or fails the first session opens.
 * TipsHandler shows a tip three seconds after the list settles and hides it on message 0; load and
 * verify failures share one retry counter.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.HttpException
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.HomePopFromTypeManager
import com.ixtavan.audio.ReportConstants
import com.ixtavan.audio.ReportConstants as StatReporter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.media.MediaSourceUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.activity.ActivityConstants
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.LogSelfServerConstant
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSessionV2
import com.baijiahulian.maodou.course.question.manager.initQuestionConfigV3
import com.baijiahulian.maodou.course.question.manager.initSessionType
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.JumpSessionInfo
import com.baijiahulian.maodou.data.vo.VerifySessionBean
import com.baijiahulian.maodou.dialog.ActivityDialogCloseEvent
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.home.ShowDialogEvent
import com.baijiahulian.maodou.ui.FristOpenStudyReportEvent
import com.baijiahulian.maodou.ui.listener.OnItemClickListener
import com.baijiahulian.maodou.widget.display.fangZhengKaiTi
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.voice.QuestionVoiceManager
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function6
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_course_mao_dou_love_poem.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Most fields are filled by initData from intent extras and later by verifySession from server
 * status. initData must therefore run before initView and before any network callback.
 */
class MaodouLovePoemCourseActivity : BaseMvvmActivity<CourseViewModel>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactoryHolder.getFactory()

    /**
     * Set from the individual results of the combined camera and microphone request. The request's
     * completion starts the session only when both are true, and nothing in this class sets them
     * back to false.
     */
    private var getAudioPermission = false
    private var getCameraPermission = false
    /**
     * True when the screen opens while a download of this course is already running. That
     * download's completion then calls handleResource itself before loading, and clears the flag.
     */
    private var isDownLoadWhenCome = false
    private var courseId = 0
    private var courseWeekId = 0
    private var isExperience = false
    private var weekType = 0
    /**
     * Defaults to 100 when the extra is absent. startCourse asks the report screen to create a
     * study report only when the value is exactly 100.
     */
    private var courseProgress = 0
    private var activityId = 0
    /**
     * Set on the first verify from the status entry whose ability is 26. Forwarded to the session
     * screen as read_high_score.
     */
    private var readHighScore = 0//恋爱读诗课 完整朗读的最高分
    /**
     * Overwritten for every non-report session that verifySession walks through, so it ends up
     * holding the last such session's greyUser flag.
     */
    private var isGreyUser = false
    /**
     * Decides how load and verify failures are handled: while resumed, the network error view
     * shows at once; otherwise the call retries.
     */
    private var isResumed = false
    /**
     * Limits the tip animation to once per visible period; onPause clears it so the next resume
     * can show the tip again.
     */
    private var hasTips = false
    /**
     * Adapter position where the tip points, with -1 meaning no tip. It starts at -1 and goes up
     * by one for each finished non-report session. For example, three finished sessions give 2,
     * the index of the third one.
     */
    private var lastOpenCoursePosition = -1
    /**
     * Set by showContent. When the guide video finishes, this chooses between clicking the first
     * list item and downloading the guide course description.
     */
    private var loadCourseFinished = false
    private var expOpen = false
    /**
     * Built only when a guide video plays, and released in onDestroy.
     */
    private var videoPlayer: SimpleExoPlayer? = null

    /**
     * Built in initData and read by initView, the download and load paths, and verifySession.
     */
    private lateinit var mCourseBaseInfo: CourseBaseInfo
    private lateinit var mAdapter: MaodouLovePoemCourseAdapter
    private var subjectTheme: String? = ""
    private var guideVideoUrl: String = ""
    private var courseTitleForDownload: String = ""
    private var courseSessionName: String? = ""
    private var courseName: String = ""
    /**
     * Replaced on the first verify by the entry whose ability is 4, and forwarded to the session
     * screens.
     */
    private var jumpSession: JumpSessionInfo = JumpSessionInfo()
    /**
     * Holds the activity through a weak reference, so pending delayed messages do not keep a
     * finished screen reachable.
     */
    private var tipsHandler: TipsHandler? = TipsHandler(WeakReference(this))

    @SuppressLint("AutoDispose")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The question and session-type configuration is initialised before initData. initData
        // comes before initView because initView reads mCourseBaseInfo and subjectTheme. The
        // browse event and LogSelfServerConstant both use the course name followed by the session
        // name.
        super.onCreate(savedInstanceState)
        initQuestionConfigV3()
        initSessionType()
        initData()
        initView()
        EventBus.getDefault().register(this)
        val map = hashMapOf<String, Any>()
        map["course"] = courseName + courseSessionName
        LogSelfServerConstant.COURSE_NAME = courseName + courseSessionName
        ReportConstants.report("browse_course", ReportConstants.createJSONObject(map))

        reportLoveRead()
    }

    /**
     * Runs its check at most once per install, because the ConfigManager flag is set after the
     * first check whether or not the package is found. The download event is therefore reported at
     * most once.
     */
    private fun reportLoveRead() {
        if (ConfigManager.instance.getReportLoveRead()) return
        if (AppInstallUtils.isAppInstalled(this, "com.gaotu.maodou.poetry")) {
            ReportConstants.report("successfully_downloaded_reading")
        }
        ConfigManager.instance.setReportLoveRead(true)
    }

    /**
     * The three-second tip timer restarts only when the list already has items and the user is not
     * in first-login guide mode, which is also the only case where background music resumes.
     */
    override fun onResume() {
        super.onResume()
        updateStoneCount()
        isResumed = true
        if (!Constants.isFirstLogin) {
            if (mAdapter.itemCount > 0) {
                tipsHandler?.removeCallbacksAndMessages(null)
                tipsHandler?.sendEmptyMessageDelayed(1, 3000)
            }
            playBgMusic(true)
        }
        // These shared Constants are cleared on every resume, so values written by screens opened
        // from here last only until the user comes back.
        Constants.readPoemResult.clear()
        Constants.readInstalled = false
        Constants.dialogShownUsers.clear()
        Constants.sessionTitleForReport = ""
        ReportUtils.reportWithSelfServer("second_course_finish_popup","enter_course_page")
    }

    override fun onPause() {
        super.onPause()
        // Clearing the queue and then sending message 0 hides any visible tip at once. Resetting
        // hasTips lets the tip show again after the next resume.
        isResumed = false
        hasTips = false
        tipsHandler?.removeCallbacksAndMessages(null)
        tipsHandler?.sendEmptyMessage(0)
        playBgMusic(false)
        // The guide video is paused only in first-login mode; music stops in every case.
        if (Constants.isFirstLogin) videoPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        videoPlayer?.release()
    }

    @Subscribe
    fun onEvent(event: CourseActivity.UpdateCourseEvent) {
        // Refreshes statuses only: with isFirst false and no list, verifySession takes its update
        // branch and keeps the adapter's existing items.
        XLog.i(TAG, "onEvent() called with: event = [$event]")
        verifySession(isFirst = false, courseList = null)
    }

    private suspend fun loadVoice() {
        // Called on Dispatchers.IO from the lifecycleScope launch in initData, so the work is tied
        // to this activity's lifecycle.
        QuestionVoiceManager.instance.loadVoice()
    }

    @SuppressLint("CheckResult")
    private fun verifySession(isFirst: Boolean, courseList: List<CourseSessionV2>?) {
        // Asks for status keyed by session id, trims both the given list and the cached course
        // model to those ids, and then either fills the adapter (first load) or updates statuses
        // in place. It also recomputes lastOpenCoursePosition, isGreyUser, jumpSession and
        // readHighScore.
        mViewModel.verifySessionV2(mCourseBaseInfo.courseId)
            .ioToMain().subscribe({
                XLog.i("CourseActivity", "onEvent: $it")
                // Resetting the shared counter on success gives a later failure, here or in
                // loadCourse, its full number of retries.
                retryCount.set(0)

                val ids = hashMapOf<String, Int>()
                // An empty result is only reported. ids then stays empty, so the filtering below
                // is skipped and both lists stay whole.
                if (it.isNullOrEmpty()) {
                    val map = hashMapOf<String, Any>()
                    map["course"] = Constants.courseTitle
                    ReportUtils.reportWithSelfServer("main_process", "phase_is_empty")
                }
                for (entry in it.entries) {
                    XLog.i("CourseActivity", "onEvent key: ${entry.key}")
                    XLog.i("CourseActivity", "onEvent value: ${entry.value}")
                    // Each entry's verify list narrows the sessions of every cached course through
                    // updateSessionForTest, not only the course that has the same key.
                    updateSessionForTest(entry.value.verifyList)
                    ids[entry.key] = 1
                }
                var acivityshowAdapter = false
                val newCourseList = arrayListOf<CourseSessionV2>()
                courseList?.let { list -> newCourseList.addAll(list) }
                // Filtering runs only when some id came back. The adapter list compares its string
                // ids directly, while the cached model's numeric id is turned into a string first.
                if (ids.isNotEmpty()) {
                    val iterator = newCourseList.iterator()
                    while (iterator.hasNext()) {
                        val session = iterator.next()
                        if (ids[session.id] == null) {
                            XLog.i("CourseActivity", "list移除不需要的course ${session.id}")
                            iterator.remove()
                        }
                    }
                    CourseManagerV3.getCourseFromCache(Constants.courseTitle)?.courseModel?.courses?.let { courses ->
                        val cacheIterator = courses.iterator()
                        while (cacheIterator.hasNext()) {
                            val session = cacheIterator.next()
                            if (ids[session.id.toString()] == null) {
                                XLog.i("CourseActivity", "cache移除不需要的course ${session.id}")
                                cacheIterator.remove()
                            }
                        }
                    }
                }
                // Reset before counting, because both branches below increment from -1.
                lastOpenCoursePosition = -1
                XLog.i(TAG, "isFirst:$isFirst")
                XLog.i(TAG, "courseList:${courseList?.size}")
                // checkPermissions looks up the cached course at the same index. This is why the
                // cache is trimmed by the same ids just above.
                for (index in newCourseList.indices) {
                    newCourseList[index].subType = checkPermissions(index)
                }
                XLog.i(TAG, "$newCourseList")
                // The full refill happens only on the first call and only when a list is supplied.
                // Every other call updates statuses inside the adapter.
                if (isFirst && courseList != null) {
                    mAdapter.setData(newCourseList)
                    for (courseSessionV2 in newCourseList) {
                        // Id "8" is the entry that startCourse sends to the study report screen.
                        // It is never counted as a finished session and it marks that a report
                        // entry exists.
                        if (courseSessionV2.status?.endFlag == 1 && courseSessionV2.id != "8") {
                            lastOpenCoursePosition++
                        }
                        if (courseSessionV2.id == "8") {
                            acivityshowAdapter = true
                        } else {
                            isGreyUser = courseSessionV2.status?.greyUser ?: false
                        }
                        courseSessionV2.status?.run {
                            verifyList?.forEach { bean ->
                                if (bean.ability == 4) {
                                    jumpSession = JumpSessionInfo(bean.isJump, bean.sessionId)
                                }
                                if (bean.ability == 26) {//恋爱朗读课程最高分
                                    readHighScore = bean.score
                                }
                            }
                        }
                    }
                    // Called after setData because the centering check depends on the adapter's
                    // item count.
                    updateRecyclerPlace()
                } else {
                    mAdapter.updateSessionStatus(it)
                    for (status in it.values) {
                        // The update branch recognises the report entry by its isStudyReport flag
                        // instead of by the id "8".
                        if (status.endFlag == 1 && !status.isStudyReport) {
                            lastOpenCoursePosition++
                        }
                        if (status.isStudyReport) {
                            acivityshowAdapter = true
                        } else {
                            isGreyUser = status.greyUser
                        }
                    }
                }
                // No tip when every ordinary session is finished. Example: 6 statuses including
                // the report entry, with all 5 others finished, gives 4, which equals 6 − 2, so
                // the value becomes -1. Without a report entry, 5 finished out of 5 gives 4, which
                // equals 5 − 1.
                if (acivityshowAdapter) {
                    if (lastOpenCoursePosition == it.values.size - 2) {
                        lastOpenCoursePosition = -1
                    }
                } else {
                    if (lastOpenCoursePosition == it.values.size - 1) {
                        lastOpenCoursePosition = -1
                    }
                }
                // Restarts the tip only while visible; otherwise onResume starts it later.
                if (isResumed) {
                    tipsHandler?.removeCallbacksAndMessages(null)
                    tipsHandler?.sendEmptyMessageDelayed(1, 3000)
                }
            }, {
                // Reports the failure, then either shows the network error at once when resumed or
                // retries with the same arguments. getAndIncrement compares the value before
                // incrementing, so starting from 0 there are RETRY_MAX_COUNT retries, and the
                // failure after them shows the error.
                XLog.i(TAG, "verifySession error ${it.message}")
                val map = hashMapOf<String, Any>()
                map["respone"] = it.message ?: "null"
                map["condition"] = it.message ?: "null"
                ReportUtils.reportWithSelfServer("main_process", "verySession_interface_failed", map)
                ReportConstants.reportBlockMonitor(Constants.courseTitle)
                if (isResumed) {
                    intoNetError()
                } else {
                    if (retryCount.getAndIncrement() < RETRY_MAX_COUNT) {
                        verifySession(isFirst, courseList)
                    } else {
                        retryCount.set(0)
                        XLog.i(TAG, "verifySession error retryCount ${it.message}")
                        intoNetError()
                    }
                    XLog.i(TAG, "retry : $retryCount")
                }
            }, {
            }).addTo(compositeDisposable)
    }

    /**
     * For each cached course, keeps only the sessions whose id appears in the verify list, in the
     * course's own session order. Example: sessions 1, 2, 3 and verify ids 3, 1 give sessions 1,
     * 3. An empty verify list, or no match at all, leaves that course's sessions as they were. The
     * cached model is changed in place, so every later reader of the cache sees the result.
     */
    private fun updateSessionForTest(sessionShowIdList: List<VerifySessionBean>) {
        val resourceCourseSession = CourseManagerV3.getCourseFromCache(Constants.courseTitle)
        if (resourceCourseSession == null) {
            XLog.i(TAG, "resource == null")
            return
        }
        resourceCourseSession.courseModel.courses.forEach {
            if (sessionShowIdList.isEmpty()) {
                XLog.i(TAG, "need to show session is null, so all session need")
            } else {
                val needToShow = arrayListOf<Session>()
                it.sessions.forEach { session ->
                    sessionShowIdList.forEach { bean ->
                        XLog.i(TAG, "compare id : $bean  session id : ${session.id}")
                        if (session.id == bean.sessionId) {
                            needToShow.add(session)
                            XLog.i(TAG, "need to show session id : $bean")
                        }
                    }
                }
                XLog.i(TAG, "need to test session is $needToShow")
                if (needToShow.isNotEmpty()) {
                    it.sessions = needToShow
                }
            }
        }
    }

    private fun initData() {
        // Reads the launch extras into fields and into the shared Constants that other screens
        // read. It then builds mCourseBaseInfo and starts the teacher-video fetch and the voice
        // loading.
        courseId = intent.getIntExtra("course_id", 0)
        courseWeekId = intent.getIntExtra("course_week_id", 0)
        courseSessionName = intent.getStringExtra("course_session_name")
        weekType = intent.getIntExtra("", 0)
        isExperience = intent.getBooleanExtra("course_is_exp", false)
        courseProgress = intent.getIntExtra("course_progress", 100)
        courseName = intent.getStringExtra("course_title") ?: ""
        val courseUrl = intent.getStringExtra("course_url") ?: ""
        val courseVersion = intent.getLongExtra("course_version", 0)
        expOpen = intent.getBooleanExtra("exp_open", false)
        Constants.clipboardShownCache().clear()
        XLog.i(
            TAG,
            "initData() called with courseId = [$courseId], courseName = [$courseName], courseUrl = [$courseUrl]," +
                    " courseVersion = [$courseVersion]"
        )
        // finish() only schedules the close, so the rest of this method still runs with the empty
        // values.
        if (courseName.isEmpty() || courseUrl.isEmpty()) {
            showToast("")
            CourseManagerV3.clearCourseCache()
            finish()
        }
        // Cache key and download key follow the same rule: name_weekId for userType 2, otherwise
        // name_courseId. Example: name A, courseId 12, weekId 3 and userType 2 give A_3.
        Constants.courseTitle =
            if (AuthManager.instance.userInfo?.userType == 2) "$courseName" + "_" + courseWeekId else "$courseName" + "_" + courseId
        courseTitleForDownload =
            if (AuthManager.instance.userInfo?.userType == 2) "$courseName" + "_" + courseWeekId else "$courseName" + "_" + courseId
        Constants.courseTitleForReport = "$courseName$courseSessionName"
        Constants.courseTitleWithOutCourseId = courseName
        Constants.courseVersion = courseVersion

        XLog.i(TAG, "courseName.length:" + courseName.length)
        courseNameTitle.run {
            if (courseName.length > 11) {
                setBackgroundResource(R.drawable.course_maodou_love_poem_title_bg)
            } else {
                setBackgroundResource(R.drawable.course_maodou_love_poem_title_bg)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            typeface = fangZhengKaiTi
            text = courseName
        }

        // Drops everything up to and including the first slash of the url. Example: x/y.zip
        // becomes the course root followed by y.zip. A url with no slash gives index -1 + 1 = 0
        // and keeps the whole url.
        val courseLocalPath =
            "${FileUtils2.getCourseRootPath()}${courseUrl.substring(courseUrl.indexOf("/") + 1)}"
        XLog.i(TAG, "initData courseDefaultUrl: $courseUrl")
        XLog.i(TAG, "initData courseId: $courseId")
        mCourseBaseInfo = CourseBaseInfo(
            courseId,
            courseUrl,
            courseLocalPath,
            courseTitleForDownload,
            courseVersion
        )

        // Uses courseId, so it has to follow the extra reads above.
        fetchTeacherVideo()

        subjectTheme = intent.getStringExtra("companion object")
        activityId = intent.getIntExtra("activity_id", 0)
        XLog.i(TAG, "subjectTheme: $subjectTheme activityId:$activityId")
        // The two activity ids switch the title and background art. The new-year branch also
        // replaces the snow figure's image.
        if (activityId == ActivityConstants.winterActId) {
            courseNameTitle.setBackgroundResource(R.drawable.course_maodou_love_poem_title_bg_mei_flower)
            courseBgImageView.setImageResource(R.drawable.course_maodou_love_poem_bg_mei_flower)
            snowPersonImageView.visibility = View.VISIBLE
        }
        if (activityId == ActivityConstants.newYearActId) {
            courseNameTitle.setBackgroundResource(R.drawable.course_maodou_love_poem_title_bg_mei_flower)
            courseBgImageView.setImageResource(R.drawable.course_maodou_love_poem_bg_new_year)
            snowPersonImageView.visibility = View.VISIBLE
            snowPersonImageView.setImageResource(R.drawable.course_maodou_love_poem_snow_person_new_year)
        }
        lifecycleScope.launch(Dispatchers.IO) {
            loadVoice()
        }
    }

    override fun onBackPressed() {
        XLog.i(TAG, "onBackPressed is called")
        // Both back paths leave first-login mode. This lets onResume restart tips and music after
        // the user returns.
        Constants.isFirstLogin = false
        if (firstLoginGuidePlayView != null && firstLoginGuidePlayView.visibility == View.VISIBLE) {//新人引导视频播放中退出
            XLog.i(TAG, "新人引导视频播放中退出 loadCourseFinished:$loadCourseFinished")
            videoPlayer?.playWhenReady = false
            firstLoginGuidePlayView.visibility = View.GONE
            firstLoginGuideLayout.setBackgroundColor(Color.TRANSPARENT)
            closeImgBtn.visibility = View.GONE
            // With the list loaded, clicking its first child goes through the normal click and
            // permission path. Otherwise the guide course description is downloaded and opened
            // directly.
            if (loadCourseFinished) {
                recyclerView.getChildAt(0)?.performClick()
            } else {
                goToSessionByResourceH5()
            }
        } else {
            // The course cache is cleared on every exit path before finish, so the next course
            // screen starts from a fresh model.
            HomePopFromTypeManager.update(HomePopFromTypeManager.fromCourse())
            if (isExperience) {
                EventBus.getDefault().post(ShowDialogEvent(1, courseId))
            }
            XLog.i(TAG, "onBackPressed is called activityId:$activityId")
            if (activityId != 0){
                XLog.i(TAG, "发送活动弹窗关闭事件")
                EventBus.getDefault().post(ActivityDialogCloseEvent(activityId, 0))
            }
            CourseManagerV3.clearCourseCache()
            finish()
        }
    }

    @Subscribe
    fun onShowDialogEvent(showDialogEvent: ShowDialogEvent) {
        // A type 2 event clears isExperience, so leaving this screen afterwards no longer posts
        // the type 1 dialog event to the home screen.
        if (showDialogEvent.type == 2) {
            isExperience = false
        }
    }

    @Subscribe
    fun onFristOpenStudyReportEvent(event: FristOpenStudyReportEvent) {
        XLog.i(TAG, "onFristOpenStudyReportEvent")
        // Leaves the course screen when the study report is opened for the first time, and clears
        // the cache the same way back does.
        CourseManagerV3.clearCourseCache()
        finish()
    }

    private fun handleVideoGuide() {
        // Acts only in first-login mode. With an empty guide URL it goes straight to the guide
        // course. Otherwise it inflates the stub, plays the video with ExoPlayer, and enters the
        // first session when playback ends or fails.
        XLog.i(TAG, "handleVideoGuide is called isFirstLogin:${Constants.isFirstLogin}")
        if (Constants.isFirstLogin) {
            //播放引导视频
            guideVideoUrl = intent.getStringExtra("guideVideoUrl") ?: ""
            XLog.i(TAG, "guideVideoUrl:$guideVideoUrl")
            if (guideVideoUrl.isNotEmpty()) {
                findViewById<ViewStub>(R.id.newPersonVideoGuide)?.visibility = View.VISIBLE
                firstLoginGuidePlayView.visibility = View.VISIBLE
                // Returning true consumes every touch on the video view, so taps do not reach the
                // list underneath while the video plays.
                firstLoginGuidePlayView.setOnTouchListener { _, _ -> true }
                closeImgBtn.setOnClickListenerWithEffect {
                    onBackPressed()
                }
                videoPlayer = SimpleExoPlayer.Builder(this).build()
                firstLoginGuidePlayView.player = videoPlayer
                videoPlayer?.prepare(MediaSourceUtil.buildMediaSource(guideVideoUrl, this))
                videoPlayer?.playWhenReady = true
                videoPlayer?.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        super.onPlayerStateChanged(playWhenReady, playbackState)
                        // Idle and buffering show the loading animation and ready hides it, which
                        // is why initView leaves the spinner off in first-login mode.
                        when (playbackState) {
                            Player.STATE_IDLE -> {
                                showLoadingView(true)
                            }
                            Player.STATE_BUFFERING -> {
                                showLoadingView(true)
                            }
                            Player.STATE_READY -> {
                                showLoadingView(false)
                            }
                            Player.STATE_ENDED -> {
                                XLog.i(TAG, "$loadCourseFinished")
                                // Clearing first-login mode at the end lets onResume restore tips
                                // and music after the session screen closes.
                                Constants.isFirstLogin = false
                                if (loadCourseFinished) {
                                    recyclerView.getChildAt(0)?.performClick()
                                } else {
                                    goToSessionByResourceH5()
                                }
                                firstLoginGuidePlayView.visibility = View.GONE
                                firstLoginGuideLayout.setBackgroundColor(Color.TRANSPARENT)
                                closeImgBtn.visibility = View.GONE
                                ReportConstants.report("guidance_video_play_finish")
                            }
                        }
                    }

                    // A playback error goes straight to the downloaded guide course, whatever
                    // loadCourseFinished says.
                    override fun onPlayerError(error: ExoPlaybackException) {
                        super.onPlayerError(error)
                        XLog.i(TAG, "${error.message}")
                        //引导视频加载失败，直接进课
                        goToSessionByResourceH5()
                    }
                })
            } else {
                //引导视频链接为空，直接进课
                goToSessionByResourceH5()
            }
        }
    }

    @SuppressLint("AutoDispose")
    private fun goToSessionByResourceH5() {
        // Downloads the JSON course description named by the guideCourseRecourceH5 extra into
        // firstGuide.json in internal storage. Any older copy is deleted first so the file read on
        // completion is the new one. It then parses the file with Gson as CourseModelV3 and opens
        // the first course at position 0 with the same extras startCourse sends, plus the parsed
        // model. Only the completion callback does any work.
        val resourceH5 = intent.getStringExtra("guideCourseRecourceH5") ?: ""
        val path = filesDir.absolutePath + File.separator + "firstGuide.json"
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            XLog.i(TAG, e.message.toString())
        }

        DownloadUtil.downloadFile(resourceH5, path)
            .ioToMain()
            .subscribe({
            }, {
            }, {
                XLog.i(TAG, "")
                val json = FileUtils2.readFile(path)
                val gson = Gson()
                val courseModelV3 = gson.fromJson(json, CourseModelV3::class.java)
                val session = courseModelV3.courses[0]
                ARouter.getInstance()
                    .build("/course/SessionActivity")
                    .withSerializable("session_resource", courseModelV3)
                    .withInt("session_id_key", session.id)
                    .withString("course_session_name", courseSessionName)
                    .withInt("session_position_key", 0)
                    .withInt("course_id", courseId)
                    .withInt("", weekType)
                    .withSerializable("jump_session", jumpSession)
                    .withInt("read_high_score", readHighScore)
                    .withInt("activity_id", activityId)
                    .withInt("course_progress", courseProgress)
                    .withBoolean("course_is_exp", isExperience)
                    .withBoolean("course_is_last_exp", intent.getBooleanExtra("course_is_last_exp", false))
                    .withBoolean("isGreyUser", isGreyUser)
                    .navigation(this@MaodouLovePoemCourseActivity)
                // Reported after navigation, the same way a normal session start is reported in
                // startCourse.
                report()
            }).addTo(compositeDisposable)
    }

    @SuppressLint("AutoDispose")
    private fun initView() {
        // Skips the guide video when the exp_open extra is true. It then sets up the list, chooses
        // between downloading and loading, and attaches the click handling.
        if (!expOpen) {
            handleVideoGuide()
        }
        mAdapter = MaodouLovePoemCourseAdapter(mCourseBaseInfo.courseKey, subjectTheme)
        recyclerView.adapter = mAdapter
        // onNetworkRetry runs initView again. This count check and clearOnScrollListeners keep the
        // spacing and the scroll listener from being added twice.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(SpaceItemDecoration(AutoSizeUtils.dp2px(this, 11f)))
        }
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling stops, the tip is rescheduled for three seconds later. Any other
                // scroll state hides it, so it never points at a moving item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tipsHandler?.removeCallbacksAndMessages(null)
                    tipsHandler?.sendEmptyMessageDelayed(1, 3000)
                } else {
                    tipsHandler?.removeCallbacksAndMessages(null)
                    tipsHandler?.sendEmptyMessage(0)
                }
            }
        })

        backBtn.setOnClickListenerWithEffect {
            onBackPressed()
        }
        downLoadProgressBar.progress = 0

        // A course already stored at this version is loaded. Otherwise the download screen shows
        // and starts or joins a download.
        if (!mViewModel.checkCourseExist(
                mCourseBaseInfo.courseKey,
                mCourseBaseInfo.version
            )
        ) {
            showDownload()
        } else {
            // The loading spinner is suppressed in first-login mode because the guide video
            // player's state drives it there.
            if (!Constants.isFirstLogin) {
                showLoadingView(true)
            }
            loadCourse()
        }

        //点击事件
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                // Position 0 marks the companion flag, and every click records its time in the
                // companion field, which other screens can read.
                if (position == 0) {
                    hasOnceFinishedCourse = true
                }
                onceFinishedCourseTime = System.currentTimeMillis()

                tipsHandler?.removeCallbacksAndMessages(null)
                tipsHandler?.sendEmptyMessage(0)
                // With both permissions granted the session starts at once. Otherwise the device
                // check in DeviceUtils may start it directly, and in the remaining cases
                // requestPermissions asks according to the item's subType.
                if (judgePermissionsGranted()) {
                    if (any is CourseSessionV2){
                        startCourse(position, any)
                    }
                } else {
                    if (DeviceUtils.isXiaomi()) {
                        XLog.i("CourseActivity", "XIAOMI click into course")
                        startCourse(position, any as CourseSessionV2)
                        return
                    }
                    requestPermissions(clickedView, position, any)
                }
                // The click is reported on every path except the device-check shortcut, which
                // returns first.
                val map = hashMapOf<String, Any>()
                if (any is CourseSessionV2) {
                    map["segment"] = any.name
                    map["course"] = (courseName + courseSessionName)
                    map["lock_status"] = if (any.status?.endFlag == 1) "" else ""
                }
                ReportConstants.report("click_segment", ReportConstants.createJSONObject(map))
            }
        })
    }

    private fun judgePermissionsGranted(): Boolean {
        // True only when both the microphone and the camera permission are granted.
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 1 只需要语音  2需要语音和视频  0 不需要权限
     */
    private fun checkPermissions(position: Int): Int {
        // Reads the cached course at the same index as the list position. The audio session id
        // returns 1 at once. Otherwise sessions are scanned in order and the first hit decides:
        // type 13 returns 2, and one of the listed voice question types returns 1. Example: a
        // first session with question type 104 and a second of type 13 returns 1. With no cache,
        // or an index past the end, it returns 2.
        val resource = CourseManagerV3.getCourseFromCache(Constants.courseTitle)?.courseModel
        if (resource != null && position < resource.courses.size) {
            val sessions = resource.courses[position]
            if (sessions.id == CourseViewModel.audioSessionId) {
                XLog.i(TAG, "")
                return 1
            }
            sessions.sessions.forEach {
                if (it.type == 13) {
                    XLog.i(TAG, "")
                    return 2
                }
                //判断这个session是否有语音题
                it.questions.forEach {
                    if (it.type == 103 || it.type == 104 || it.type == 106
                        || it.type == 109 || it.type == 114 || it.type == 115
                        || it.type == 117 || it.type == 125) {
                        XLog.i(TAG, "该环节有语音题")
                        return 1
                    }
                }
            }
        } else {
            XLog.i(TAG, "")
            return 2
        }
        return 0
    }

    private fun requestPermissions(clickedView: View, position: Int, any: Any) {
        // The subType set by verifySession picks the request. 1 asks for the microphone, 2 asks
        // for camera and microphone, and any other value starts the session without asking.
        // Permissions already granted start the session without showing a request.
        val subType = mAdapter.getData()[position].subType
        if (subType == 1) {
            XLog.i(TAG, "需要语音权限")
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                XLog.i(TAG, "需要语音权限已获得")
                if (any is CourseSessionV2){
                    startCourse(position, any)
                    return
                }
            }
            // requestEach emits one result per permission. A denial opens the microphone
            // explanation dialog, and a grant starts the session.
            RxPermissions(this)
                .requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(
                    {
                        if (!it.granted) {
                            showPermissionDialog("audio_permission")
                        } else {
                            if (any is CourseSessionV2){
                                startCourse(position, any)
                            }
                        }
                    }, {

                    }, {
                }
                ).addTo(compositeDisposable)
        } else if (subType == 2) {
            XLog.i(TAG, "需要摄像头和语音权限")
            if (judgePermissionsGranted()) {
                XLog.i(TAG, "需要摄像头和语音权限已获得")
                if (any is CourseSessionV2){
                    startCourse(position, any)
                    return
                }
            }
            RxPermissions(this)
                .requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(
                    {
                        // Each denied permission opens its own dialog, so denying both shows two
                        // dialogs. Grants only set flags here; the start waits for completion.
                        if (!it.granted) {
                            XLog.i(TAG, "permission:${it.name}")
                            if (it.name == Manifest.permission.RECORD_AUDIO) {
                                showPermissionDialog("audio_permission")
                            }
                            if (it.name == Manifest.permission.CAMERA) {
                                showPermissionDialog("camera_permission")
                            }
                        } else {
                            XLog.i(TAG, "permission:${it.name}")
                            if (it.name == Manifest.permission.RECORD_AUDIO) {
                                XLog.i(TAG, "")
                                getAudioPermission = true
                            }
                            if (it.name == Manifest.permission.CAMERA) {
                                getCameraPermission = true
                                XLog.i(TAG, "获取摄像头权限")
                            }
                        }
                    }, {

                    }, {
                        // Completion comes after every per-permission result, so both flags are
                        // final by then.
                        if (getAudioPermission && getCameraPermission) {
                            if (any is CourseSessionV2){
                                startCourse(position, any)
                            }
                        }

                    }
                ).addTo(compositeDisposable)
        } else {
            XLog.i(TAG, "")
            if (any is CourseSessionV2){
                startCourse(position, any)
            }
        }
    }

    private fun showPermissionDialog(name: String) {
        // The style name passed in selects the dialog's content. All three buttons only dismiss
        // it.
        val dialog = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment").withString(
            "style",
            name
        ).navigation(this) as CommonStyleDialogFragment

        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) = dialog.dismiss()
            override fun onMiddleClick(v: View?) = dialog.dismiss()
            override fun onRightClick(v: View?) = dialog.dismiss()
        }
        dialog.show(this.supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun showLoadingView(isShow: Boolean) {
        // Shows the loading overlay with a Lottie animation from the images assets folder; hiding
        // cancels the animation.
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    @SuppressLint("AutoDispose")
    private fun showDownload() {
        // Clears a network error view first, so the download screen is not hidden behind it.
        if (mStatusLayoutManager?.isNetworkErrorShowing()!!) {
            mStatusLayoutManager?.showContent()
        }
        if (activityId == ActivityConstants.winterActId) {
            downloadLayout.setBackgroundResource(R.drawable.course_maodou_love_poem_bg_mei_flower)
        }
        if (activityId == ActivityConstants.newYearActId) {
            downloadLayout.setBackgroundResource(R.drawable.course_maodou_love_poem_bg_new_year)
        }
        downloadLayout.visibility = View.VISIBLE
        // The button starts a fresh download through the ViewModel; doDownLoad disables it while
        // progress is shown.
        downloadBtn.setOnClickListener {
            doDownLoad(mViewModel.downloadCourse(mCourseBaseInfo))
        }

        XLog.i(TAG, "mCourseBaseInfo:$mCourseBaseInfo")
        // If this course is already downloading, the running task is reused and marked so its
        // completion unpacks the package here. Otherwise the button is clicked programmatically to
        // start a download at once.
        if (mViewModel.isDownloading(mCourseBaseInfo)) {
            XLog.i(TAG, "正在下载,展示下载进度 ")
            isDownLoadWhenCome = true
            doDownLoad(mViewModel.getDownloadingTask(mCourseBaseInfo))
        } else {
            downloadBtn.performClick()
        }
    }

    @SuppressLint("AutoDispose")
    private fun doDownLoad(task: Observable<DownloadUtil.DownloadState>?) {
        // Refuses to start when FileUtils2 reports less than 200 available. The unit comes from
        // FileUtils2. Nothing happens when task is null.
        val memorySize = FileUtils2.getAvailableMemorySize()
        XLog.i(TAG, "initView memorySize: $memorySize")
        if (memorySize < 200) {
            showToast("")
            return
        }
        task?.let {
            downloadBtn.isEnabled = false
            it.ioToMain().subscribe(
                { state ->
                    downLoadProgressBar.progress = state.progress
                    progressText.text = "${state.progress}%"
                },
                { error ->
                    XLog.e(TAG, "doDownLoad error " + error.stackTraceToString())
                    showToast("下载失败,请稍后重试")
                    downloadBtn.isEnabled = true
                    downLoadProgressBar.progress = 0
                    progressText.text = getString(R.string.downLoad)
                    error.printStackTrace()
                    XLog.flush()
                },
                {
                    // Only a joined download calls handleResource here, with the zip path and the
                    // same path without .zip, for example course.zip becomes course. Completion of
                    // a fresh download goes straight to loadCourse.
                    if (isDownLoadWhenCome) {
                        XLog.i(TAG, "handleResource 111")
                        mViewModel.handleResource(
                            mCourseBaseInfo.zipPath,
                            mCourseBaseInfo.zipPath.replace(".zip", ""),
                            mCourseBaseInfo.courseKey,
                            mCourseBaseInfo.version
                        )
                        isDownLoadWhenCome = false
                    }
                    XLog.i(TAG, "download: complete mCoursePath= $mCourseBaseInfo")
                    if (!Constants.isFirstLogin) {
                        showLoadingView(true)
                    }
                    loadCourse()
                    val map = hashMapOf<String, Any>()
                    map["course"] = (courseName + courseSessionName)
                    ReportConstants.report("download_resource_package_success", ReportConstants.createJSONObject(map))
                }
            )
        }
    }

    private fun startCourse(position: Int, courseSession: CourseSessionV2) {
        // Id "8" opens the study report screen, but only when the course cache exists. Other ids
        // open the session screen with the numeric session id and the context collected in
        // verifySession.
        XLog.i(TAG, "startCourse() called with: position = [$position]")
        val isVideo = courseSession.id == "8"
        if (isVideo) {
            val resource = CourseManagerV3.getCourseFromCache(Constants.courseTitle)
            if (resource == null) return
            ARouter.getInstance().build("/ui/MaodouLovePoemStudyReportActivity")
                .withString("key_video_url", "")
                .withBoolean("need_create_studyreport", courseProgress == 100)
                .withString("course_session_name", courseSessionName)
                .withString("from", MaodouLovePoemCourseActivity::class.java.simpleName)
                .withInt("activity_id", activityId)
                .navigation(this)
        } else {
            try {
                // A session id that is not numeric throws NumberFormatException inside toInt. The
                // exception is caught, nothing opens, and report() still runs.
                XLog.i(TAG, "readHighScore:${readHighScore}")
                ARouter.getInstance().build("/course/SessionActivity")
                    .withInt("session_id_key", courseSession.id.toInt())
                    .withString("course_session_name", courseSessionName)
                    .withInt("session_position_key", position)
                    .withInt("course_id", courseId)
                    .withInt("", weekType)
                    .withSerializable("jump_session", jumpSession)
                    .withInt("read_high_score", readHighScore)
                    .withInt("activity_id", activityId)
                    .withInt("course_progress", courseProgress)
                    .withBoolean("course_is_exp", isExperience)
                    .withBoolean("course_is_last_exp", intent.getBooleanExtra("course_is_last_exp", false))
                    .withBoolean("isGreyUser", isGreyUser)
                    .navigation(this)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            report()
        }
    }

    @SuppressLint("AutoDispose")
    private fun report() {
        XLog.i(TAG, "report is called")
        val map = hashMapOf<String, Any>()
        map["course"] = (courseName + courseSessionName)
        StatReporter.report("attend_class", StatReporter.createJSONObject(map))
        mViewModel.reportComeInCourse(courseId).ioToMain().subscribe({
        }, {
        }, {}).addTo(compositeDisposable)
    }

    @SuppressLint("AutoDispose")
    private fun loadCourse() {
        XLog.i(TAG, "loadCourse() called mCourseBaseInfo:$mCourseBaseInfo")
        downloadLayout.visibility = View.GONE
        mViewModel.loadCourseV2(mCourseBaseInfo.courseKey)
            .subscribeOn(Schedulers.io())
            .map {
                XLog.i(TAG, "load course finish then unzip file ${Thread.currentThread().name}")
                unZipFile()
                return@map it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                XLog.i(TAG, "loadCourse finish = [$it]")
                retryCount.set(0)
                if (!Constants.isFirstLogin) {
                    showLoadingView(false)
                }
                showContent(it)
                val map = hashMapOf<String, Any>()
                map["course"] = Constants.courseTitle
                ReportUtils.reportWithSelfServer("main_process", "load_resource_package_success", map)
            }) {
                XLog.i(TAG, "loadCourse error = [$it]")
                val map = hashMapOf<String, Any>()
                map["course"] = Constants.courseTitle
                map["respone"] = "error:${it.message}"
                map["condition"] = "error:${it.message}"
                ReportUtils.reportWithSelfServer("main_process", "load_resource_package_failed", map, false)
                if (!Constants.isFirstLogin) {
                    showLoadingView(false)
                }
                // A CompositeException sends the user back to the download screen. HTTP, DNS and
                // timeout errors show the network error or retry with the counter that
                // verifySession also uses. Any other error is only logged, and the spinner stays
                // hidden.
                if (it is io.reactivex.exceptions.CompositeException) {
                    showDownload()
                } else {
                    it.printStackTrace()
                    if (it is HttpException || it is UnknownHostException || it is SocketTimeoutException) {
                        if (isResumed) {
                            XLog.i(TAG, "loadCourse error2 = [$it]")
                            intoNetError()
                        } else {
                            if (retryCount.getAndIncrement() < RETRY_MAX_COUNT) {
                                loadCourse()
                            } else {
                                retryCount.set(0)
                                XLog.i(TAG, "loadCourse error retryCount = [$it]")
                                intoNetError()
                            }
                            XLog.i(TAG, "retry : $retryCount")
                        }
                    }
                }
            }.addTo(compositeDisposable)
    }

    private fun intoNetError() {
        // Shows the status layout's network error view; its retry action arrives in
        // onNetworkRetry.
        XLog.i(TAG, "intoNetError")
        mStatusLayoutManager?.showNetworkError()
        val map = HashMap<String, String>()
        map["course"] = Constants.courseTitleWithOutCourseId
        map["condition"] = ""
        ReportConstants.report("enter_network_error_page", ReportConstants.createJSONObject(map))
    }

    private fun unZipFile(): Observable<Boolean> {
        // Observable.just takes values that are already computed, so the six ViewModel checks run
        // here, in order, on the calling thread.
        val o1 = Observable.just(mViewModel.checkWrite())
        val o2 = Observable.just(mViewModel.checkBubble())
        val o3 = Observable.just(mViewModel.checkGameCenter())
        val o4 = Observable.just(mViewModel.checkReviewClass())
        val o5 = Observable.just(mViewModel.checkReadPoem())
        val o6 = Observable.just(mViewModel.checkInterAction())

        // Function6 takes the six Unit results and yields true, so the zipped Observable emits a
        // single true.
        return Observable.zip(
            o1,
            o2,
            o3,
            o4,
            o5,
            o6,
            Function6<Unit, Unit, Unit, Unit, Unit, Unit, Boolean> { _, _, _, _, _, _ ->
                true
            })
    }

    private fun showTipsAnim(show: Boolean) {
        // Shows the tip only when it was requested, has not been shown since the last pause, the
        // user type is 2, the guide video is not visible, and a target position exists. Any other
        // call hides both the tip and the click effect and cancels their animations.
        XLog.i(TAG, "showTipsAnim : $show  hasTips: $hasTips $lastOpenCoursePosition")
        if ((show && !hasTips && AuthManager.instance.userInfo?.userType == 2) &&
            !(firstLoginGuidePlayView != null && firstLoginGuidePlayView.visibility == View.VISIBLE)
        ) {
            if (lastOpenCoursePosition == -1) {
                return
            }
            hasTips = true
            tipIp.visibility = View.VISIBLE
            // When the tip animation ends or is cancelled, message 0 is sent, which hides the tip
            // and the click effect again.
            tipIp.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    tipsHandler?.removeCallbacksAndMessages(null)
                    tipsHandler?.sendEmptyMessage(0)
                }

                override fun onAnimationCancel(animation: Animator) {
                    tipsHandler?.removeCallbacksAndMessages(null)
                    tipsHandler?.sendEmptyMessage(0)
                }

                override fun onAnimationStart(animation: Animator) {}
            })
            tipIp.playAnimOnViewWithoutSystemScaleValue(tipIp)
            findLastOpen()
        } else {
            if (tipIp.isAnimating) {
                tipIp.cancelAnimation()
            }
            if (tipsClickEffect.isAnimating) {
                tipsClickEffect.cancelAnimation()
            }
            tipIp.visibility = View.GONE
            tipsClickEffect.visibility = View.GONE
        }
    }

    private fun findLastOpen() {
        // Posting to the handler runs the placement after the current message, and it is skipped
        // if the activity is finishing or destroyed by then.
        if (lastOpenCoursePosition == -1) {
            return
        }
        tipsHandler?.post {
            if (!isFinishing && !isDestroyed) {
                MediaUtil.playMp3("areyouready.mp3", 1)
                tipsClickEffect.visibility = View.VISIBLE
                // findViewByPosition returns null when the item is not laid out. Rect then stays
                // all zeros and the left margin is just the offset.
                val firstView =
                    (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(
                        lastOpenCoursePosition
                    )
                val rect = Rect()
                firstView?.getGlobalVisibleRect(rect)
                XLog.i(TAG, "RECT = $rect  lastOpenCoursePosition : $lastOpenCoursePosition")
                val offset = AutoSizeUtils.dp2px(this, 35f)
                val courseHeight = AutoSizeUtils.dp2px(this, 80f)
                tipsClickEffect.run {
                    (layoutParams as ConstraintLayout.LayoutParams).run {
                        // The left margin is the item's on-screen left edge plus 35dp. The bottom
                        // margin is half of HomePoemActivity.screenHeight minus 80dp. Example:
                        // screenHeight 1080 with 80dp at 160px gives 540 − 160 = 380.
                        leftMargin = rect.left + offset
                        bottomMargin =
                            HomePoemActivity.screenHeight / 2 - courseHeight
                        layoutParams = this
                    }

                }

                // The click effect starts 500 ms after it is placed, checked again against
                // finishing.
                tipsHandler?.postDelayed({
                    if (!isFinishing && !isDestroyed) {
                        tipsClickEffect.playAnimOnViewWithoutSystemScaleValue(tipsClickEffect)
                    }
                }, 500)
            }
        }
    }

    private fun showContent(courseList: List<CourseSessionV2>) {
        // Marks loading as finished and runs verifySession in first-load mode with the loaded
        // list.
        XLog.i(TAG, "showContent: $courseList")
        loadCourseFinished = true
        verifySession(true, courseList)
    }

    /**
     * 所有环节能在一屏内放下时，列表居中显示
     */
    fun updateRecyclerPlace() {
        // Total width is n·W + (n−1)·G, where W is dp_150 and G is dp_9. Example: 5 items need 5W
        // + 4G. The list is centred only when the screen is strictly wider than that.
        val screenWidth = ScreenUtils.getScreenSize(this)[0].toFloat()
        val listWidth = mAdapter.itemCount * resources.getDimension(com.baijiahulian.maodou.course.R.dimen.dp_150)
        val margin = (mAdapter.itemCount - 1) * resources.getDimension(com.baijiahulian.maodou.course.R.dimen.dp_9)
        if (screenWidth > listWidth + margin) {
            (recyclerView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        }
    }

    @SuppressLint("AutoDispose")
    private fun fetchTeacherVideo() {
        // Called from initData with the current user and course. The result is discarded here.
        mViewModel.fetchTeacherVideo(
            AuthManager.instance.userId,
            courseId
        ).ioToMain().subscribe {
        }.addTo(compositeDisposable)
    }

    override fun getLayout(): Int {
        return R.layout.activity_course_mao_dou_love_poem
    }

    override fun onNetworkRetry() {
        // Runs initData and initView again to rebuild the data and retry the download or load;
        // EventBus registration is not repeated.
        XLog.i(TAG, "onNetworkRetry() called")
        mStatusLayoutManager?.showLoading()
        initData()
        initView()
    }

    private fun updateStoneCount() {
        // Refreshes the stone count on every resume, and ignores every result and error.
        mViewModel.updateStoneCount()
            .ioToMain()
            .subscribe(
                {},
                {},
                {}
            ).addTo(compositeDisposable)
    }

    companion object {
        private const val TAG = "MaodouLovePoemCourseActivity"
        /**
         * Static, so the values outlive this activity and are visible to any other class. Both are
         * written only by the list's click handler.
         */
        var hasOnceFinishedCourse: Boolean = false
        var onceFinishedCourseTime: Long = 0

        /**
         * Declared inside the companion object, so it holds no hidden outer reference, only the
         * WeakReference. Message 1 asks to show the tip and any other value hides it. Messages are
         * ignored once the activity has been collected.
         */
        class TipsHandler(private val act: WeakReference<MaodouLovePoemCourseActivity>?) : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (act?.get() == null) {
                    return
                }
                act?.get()?.showTipsAnim(msg.what == 1)
            }
        }
    }
}
