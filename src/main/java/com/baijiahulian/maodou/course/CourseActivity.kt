/*
 * Shows the sessions of one course in a horizontal list, and gets the course content ready first.
 * Intent extras build a CourseBaseInfo and a cache key in Constants; the course is then either
 * downloaded with a progress bar or, if it is already present, loaded. Loading runs on an io
 * thread, runs the write, bubble and game-centre checks, and hands the session list to
 * verifySession, which asks the view model which sessions exist, drops the rest from both the list
 * and the cached course model, and fills the adapter. Tapping a session asks for camera and
 * microphone access, and the session opens only once both are granted. A TipsHandler timer is
 * rearmed with message 1 after TIP_DELAY when the list is idle or the screen resumes, and message
 * 0 is sent on scrolling, pausing or tapping.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants as EventReporter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.question.manager.initQuestionConfigV3
import com.baijiahulian.maodou.course.question.manager.initSessionType
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.home.ShowDialogEvent
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_course.*
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CourseActivity : BaseMvvmActivity<CourseViewModel>() {

    /**
     * The factory comes from the shared ViewModelFactoryHolder and is cast to
     * ViewModelProvider.Factory, so a holder returning another type fails here at creation.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory() as ViewModelProvider.Factory
    }

    private var courseId = 0 // 课程id
    private var courseWeekId = 0 // 课程周id
    private var isExperience = false // 是否体验课
    /**
     * Read from the WEEK_TYPE extra and passed on unchanged to SessionActivity; isExperience is
     * derived from it once in initData.
     */
    private var weekType = 0 // 正常0 体验1

    /**
     * Gates rearming the tip timer when verifySession finishes, so a result that arrives while the
     * activity is paused does not queue message 1.
     */
    private var isResumed = false

    private lateinit var mCourseBaseInfo: CourseBaseInfo

    private lateinit var mAdapter: CourseAdapter

    private var courseSessionName: String? = ""

    //session 相关提示
    private var hasTips = false
    /**
     * Zero-based index of the last open non-test session; verifySession sets it to -1 when no
     * session is open or when every non-test session is open.
     */
    private var lastOpenCoursePosition = -1 // 最后开放的session位置
    /**
     * Holding the activity through a WeakReference keeps queued delayed messages from keeping a
     * finished activity alive.
     */
    private val tipsHandler = TipsHandler(WeakReference(this))

    //权限
    private var getAudioPermission = false
    /**
     * Set by the permission callbacks and never reset, so after both are granted once, later taps
     * go straight to startCourse.
     */
    private var getCameraPermission = false

    /**
     * True only when the screen attached to a download that was already running; the completion
     * handler then runs handleResource itself before loading.
     */
    private var isDownLoadWhenCome = false
    private var courseName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: the question and session configuration is set up first, initData must
        // build mCourseBaseInfo before initView reads it, and the lateinit field would throw
        // otherwise.
        initQuestionConfigV3()
        initSessionType()
        initData()
        initView()
        EventBus.getDefault().register(this)

        val eventParams = HashMap<String, String>()
        // Course name and session name are joined with an underscore, e.g. "Math" and "Unit1" give
        // "Math_Unit1"; a null session name appears as the text "null".
        eventParams["course"] = "$courseName" + "_" + "$courseSessionName"
        ReportConstants.report("browse_course", ReportConstants.toParams(eventParams))
    }

    override fun getLayout() = R.layout.activity_course

    override fun onResume() {
        super.onResume()
        isResumed = true
        // The timer is only rearmed once the adapter holds sessions, so a resume during download
        // or loading queues nothing.
        if (mAdapter.itemCount > 0) {
            tipsHandler.removeCallbacksAndMessages(null)
            tipsHandler.sendEmptyMessageDelayed(1, TIP_DELAY)
        }
        // Clears the shared poem state on every return to this screen, so nothing carries over
        // between sessions opened from here.
        Constants.readPoemPoetry.clear()
        playBgMusic(true)
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        hasTips = false
        // Pending delayed messages are dropped before message 0 is sent, so no message 1 can fire
        // after pausing.
        tipsHandler.removeCallbacksAndMessages(null)
        tipsHandler.sendEmptyMessage(0)
        playBgMusic(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register call in onCreate; events posted later no
        // longer reach this activity.
        EventBus.getDefault().unregister(this)
    }

    class UpdateCourseEvent

    @Subscribe
    fun onEvent(event: UpdateCourseEvent) {
        XLog.d("CourseActivity", "onEvent() called with: event = [$event]")
        // A null list means verifySession only refreshes status in the existing adapter instead of
        // replacing its data.
        verifySession(false, null)
    }

    /**
     * The keys of the returned map are treated as the session ids that still exist; its values
     * carry the open state and the test flag that drive lastOpenCoursePosition.
     */
    private fun verifySession(isFirst: Boolean, courseList: List<CourseSession>?) {
        mViewModel.verifySession(mCourseBaseInfo.courseId)
            .ioToMain()
            .subscribe({ map: HashMap<String, CourseStatus> ->
                XLog.d("CourseActivity", "onEvent: $map")
                val sessionMap = HashMap<String, Int>()
                map.forEach { (k, s) ->
                    XLog.d("CourseActivity", "onEvent key: $k")
                    XLog.d("CourseActivity", "onEvent value: $s")
                    lastOpenCoursePosition = s.position
                    // Only presence matters here; the value 1 is never read, the map serves as a
                    // set of valid ids.
                    sessionMap[k] = 1
                }
                // 先list
                val sessionList = arrayListOf<CourseSession>()
                courseList?.let {
                    sessionList.addAll(it)
                }
                // With an empty status map nothing is filtered, so the list passed in and the
                // cache are kept whole.
                if (sessionMap.isNotEmpty()) {
                    val listIterator = sessionList.iterator()
                    while (listIterator.hasNext()) {
                        val session = listIterator.next()
                        // Sessions in the list are matched by their string id against the map
                        // keys.
                        if (sessionMap[session.id] == null) {
                            XLog.d("CourseActivity", "list移除不需要的course ${session.id}")
                            listIterator.remove()
                        }
                    }
                    // 再cache
                    val courseModel =
                        CourseManagerV3.getCourseFromCache(Constants.courseTitle)
                    val cacheCourseList = courseModel?.courseModel?.courses
                    cacheCourseList?.let { cacheList ->
                        val cacheListIterator = cacheList.iterator()
                        while (cacheListIterator.hasNext()) {
                            val course = cacheListIterator.next()
                            // Cached courses are matched by their numeric id turned into a string,
                            // so the cached model is trimmed in place to the same id set as the
                            // list.
                            if (sessionMap[course.id.toString()] == null) {
                                XLog.d("CourseActivity", "cache移除不需要的course ${course.id}")
                                cacheListIterator.remove()
                            }
                        }
                    }
                }
                // Counting starts at -1 so that after n open sessions the value is the index n-1;
                // the value written inside the loop above is replaced here.
                lastOpenCoursePosition = -1
                var hasTest = false
                if (isFirst && courseList != null) {
                    mAdapter.setData(sessionList)
                    for (session in sessionList) {
                        // Session id "8" is the test entry: it is never counted as open, it only
                        // marks hasTest, and startCourse routes it to the study report.
                        if ((session.status != null) && (session.status!!.state == 1) && (session.id != "8")) {
                            lastOpenCoursePosition++
                        }
                        if (session.id == "8") {
                            hasTest = true
                        }
                    }
                    updateRecyclerPlace()
                } else {
                    // On refreshes, open sessions are counted from the status map instead of the
                    // list, with isTest doing the job of the id "8" check.
                    mAdapter.updateSessionStatus(map)
                    for (status in map.values) {
                        if (status != null && status.state == 1 && !status.isTest) lastOpenCoursePosition++
                        if (status.isTest) hasTest = true
                    }
                }
                if (hasTest) {
                    // If every non-test session is open, the index is cleared. E.g. 5 statuses
                    // with a test and 4 open: -1 counted up 4 times gives 3, which equals 5-2, so
                    // it becomes -1.
                    if (lastOpenCoursePosition == map.values.size - 2) {
                        lastOpenCoursePosition = -1
                    }
                } else {
                    // Without a test entry the bound is size-1. E.g. 4 statuses, all open: the
                    // count reaches 3, which equals 4-1, so the index becomes -1.
                    if (lastOpenCoursePosition == map.values.size - 1) {
                        lastOpenCoursePosition = -1
                    }
                }

                if (isResumed) {
                    tipsHandler.removeCallbacksAndMessages(null)
                    tipsHandler.sendEmptyMessageDelayed(1, TIP_DELAY)
                }
            }, { it.printStackTrace() }).addTo(compositeDisposable)
    }

    /**
     * Trims each cached course to the sessions whose ids are in sessionShowIdList, in session
     * order. The cache must hold Constants.courseTitle, or the !! throws.
     */
    private fun updateSessionForTest(sessionShowIdList: List<Int>) {
        // 只保留指定id的session
        val courseVO =
            CourseManagerV3.getCourseFromCache(Constants.courseTitle)!!
        val courseList = courseVO.courseModel.courses
        for (courseVOItem in courseList) {
            // An empty id list keeps every session of every course.
            if (sessionShowIdList.isEmpty()) {
                XLog.d("CourseActivity", "need to show session is null, so all session need")
                continue
            }
            val showSessionList = mutableListOf<Session>()
            for (session in courseVOItem.sessions) {
                for (k in sessionShowIdList) {
                    XLog.d(
                        "CourseActivity",
                        "compare id : ${k}  session id : ${session.id}"
                    )
                    if (session.id == k) {
                        showSessionList.add(session)
                        XLog.d("CourseActivity", "need to show session id : ${k}")
                    }
                }
            }
            XLog.d("CourseActivity", "need to test session is $showSessionList")
            // If no session matches, the course keeps its original sessions rather than becoming
            // empty.
            if (showSessionList.isNotEmpty()) {
                courseVOItem.sessions = showSessionList
            }
        }
    }

    private fun initData() {
        this.courseId = intent.getIntExtra(COURSE_ID, 0)
        this.courseWeekId = intent.getIntExtra(COURSE_WEEK_ID, 0)
        // May be null when the extra is missing; it is then passed on as null to the report and to
        // the routed screens.
        this.courseSessionName = intent.getStringExtra(COURSE_SESSION_NAME)
        this.weekType = intent.getIntExtra(WEEK_TYPE, 0)
        isExperience = weekType == 1
        this.courseName = intent.getStringExtra(COURSE_TITLE) ?: ""
        val courseDefaultUrl = intent.getStringExtra(COURSE_URL) ?: ""
        val courseVersion = intent.getLongExtra(COURSE_VERSION, 0)
        XLog.d(
            "CourseActivity",
            "initData() called with courseId = [$courseId], courseName = [$courseName], courseUrl = [$courseDefaultUrl], courseVersion = [$courseVersion]"
        )
        if (courseName.isEmpty() || courseDefaultUrl.isEmpty()) {
            showToastOnTop("资源异常")
            finish()
        }
        // Cache key for the course. With appType 2 the week id is used, e.g. "Math" and week 12
        // give "Math_12"; otherwise the course id, e.g. "Math_305".
        Constants.courseTitle = if (AuthManager.instance.appType == 2) courseName + "_" + courseWeekId else courseName + "_" + courseId
        Constants.courseTitleForReport = courseName
        Constants.courseVersion = courseVersion
        XLog.d("CourseActivity", "courseName.length:" + courseName.length)
        // Titles longer than 11 characters get the wider background drawable.
        if (courseName.length > 11) {
            courseNameTitle.setBackgroundResource(R.drawable.course_title_bg_long)
        } else {
            courseNameTitle.setBackgroundResource(R.drawable.course_title_bg)
        }
        courseNameTitle.text = courseName
        // Zip path is the download directory plus everything after the first "/" of the URL, e.g.
        // "a/b/c.zip" gives dir+"b/c.zip"; with no "/", indexOf gives -1, so the whole URL is
        // appended.
        val courseZipUrl = FileUtils2.getDownloadDir() + courseDefaultUrl.substring(courseDefaultUrl.indexOf("/",
            0,
            ignoreCase = false) + 1)
        XLog.d("CourseActivity", "initData courseDefaultUrl: $courseDefaultUrl")
        XLog.d("CourseActivity", "initData courseId: $courseId")
        mCourseBaseInfo =
            CourseBaseInfo(
                courseId,
                courseDefaultUrl,
                courseZipUrl,
                Constants.courseTitle,
                courseVersion
            )
        // The result is ignored apart from logging errors; the call runs on every initData,
        // including network retries.
        fetchTeacherVideo()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // For trial courses, leaving posts ShowDialogEvent type 1 with the course id for other
        // screens to handle.
        if (isExperience) {
            EventBus.getDefault().post(ShowDialogEvent(1, courseId))
        }
    }

    @Subscribe
    fun onShowDialogEvent(event: ShowDialogEvent) {
        // A type 2 event clears the trial flag, so a later back press posts nothing.
        if (event.type == 2) {
            isExperience = false
        }
    }


    private fun initView() {
        // initView runs again on network retry, so the adapter is recreated and any earlier list
        // data is dropped.
        mAdapter = CourseAdapter(mCourseBaseInfo.courseKey)
        recyclerView.adapter = mAdapter
        // The guard stops a second 9dp spacing decoration from piling up when initView is called
        // again; clearOnScrollListeners does the same for the scroll listener.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(SpaceItemDecoration(AutoSizeUtils.dp2px(this, 9f)))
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
                // The tip timer only runs while the list is at rest: settling rearms message 1
                // after TIP_DELAY, any drag or fling cancels it and sends 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tipsHandler.removeCallbacksAndMessages(null)
                    tipsHandler.sendEmptyMessageDelayed(1, TIP_DELAY)
                } else {
                    tipsHandler.removeCallbacksAndMessages(null)
                    tipsHandler.sendEmptyMessage(0)
                }
            }
        })
        backBtn.setOnClickListenerWithEffect {
            onBackPressed()
        }
        downLoadProgressBar.progress = 0
        // A course already present at this version is loaded directly; otherwise the download view
        // is shown.
        if (!mViewModel.checkCourseExist(
                mCourseBaseInfo.courseKey,
                mCourseBaseInfo.version)
        ) {
            showDownload()
        } else {
            showLoadingView(true)
            loadCourse()
        }

        mAdapter.setOnItemClickListener { view, position, data ->
            tipsHandler.removeCallbacksAndMessages(null)
            tipsHandler.sendEmptyMessage(0)
            // requestEach emits one result per permission and completes after both, so the flags
            // are set first and the completion handler decides whether to start the course.
            RxPermissions(this).requestEach(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO).subscribe(
                {
                    if (!it.granted) {
                        XLog.d("CourseActivity", "permission:${it.name} 被禁止")
                        if (it.name == Manifest.permission.RECORD_AUDIO) {
                            showPermissionDialog("audio_permission")
                        }
                        if (it.name == Manifest.permission.CAMERA) {
                            showPermissionDialog("camera_permission")
                        }
                    } else {
                        XLog.d("CourseActivity", "permission:${it.name} 授予")
                        if (it.name == Manifest.permission.RECORD_AUDIO) {
                            XLog.d("CourseActivity", "获取麦克风权限")
                            getAudioPermission = true
                        }
                        if (it.name == Manifest.permission.CAMERA) {
                            getCameraPermission = true
                            XLog.d("CourseActivity", "获取摄像头权限")
                        }
                    }
                    // Runs after each permission result, granted or not, leaving the tapped item
                    // clickable again.
                    view.isClickable = true

                },
                { it.printStackTrace() },
                {
                    // A denial in this or any earlier request keeps the matching flag false, so
                    // the course does not open; the data must also be a CourseSession.
                    if (getAudioPermission && getCameraPermission && data is CourseSession) {
                        startCourse(position, data)
                    }
                }
            ).addTo(compositeDisposable)
        }
    }

    private fun showPermissionDialog(name : String){
        // Builds the shared dialog through ARouter with the given style name; every button only
        // dismisses it.
        val dialog = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment").withString("style", name).navigation(this) as CommonStyleDialogFragment
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) = dialog.dismiss()
            override fun onMiddleClick(v: View?) = dialog.dismiss()
            override fun onRightClick(v: View?) = dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            // The Lottie images are read from the assets "images" folder and the animation from
            // lottie_loading.json; hiding cancels the animation as well.
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    private fun showDownload() {
        // 先检测是否是loading视图，进行移除

        val isLoading = mStatusLayoutManager?.isLoadingShowing()
        // mStatusLayoutManager must be non-null here, or the !! throws.
        if (isLoading!!) {
            mStatusLayoutManager?.hideLoading()
        }
        downloadLayout.visibility = View.VISIBLE
        downloadBtn.setOnClickListener {
            val task = mViewModel.downloadCourse(mCourseBaseInfo)
            doDownLoad(task)
        }
        XLog.d("CourseActivity", "mCourseBaseInfo:$mCourseBaseInfo")
        // If the view model already runs a download for this course, the screen attaches to that
        // task; otherwise performClick starts a new download at once.
        if (mViewModel.isDownloading(mCourseBaseInfo)) {
            XLog.d("CourseActivity", "正在下载,展示下载进度 ")
            isDownLoadWhenCome = true
            val task = mViewModel.getDownloadingTask(mCourseBaseInfo)
            doDownLoad(task)
        } else {
            downloadBtn.performClick()
        }
    }

    private fun doDownLoad(task: Observable<DownloadUtil.DownloadState>?) {
        val memorySize = FileUtils2.getAvailableMemorySize()
        XLog.d("CourseActivity", "initView memorySize: $memorySize")
        // Below 200, as reported by getAvailableMemorySize, no download starts and the button
        // stays enabled.
        if (memorySize < 200) {
            showToastOnTop("存储空间不足，请清理磁盘空间后重试")
        } else if (task != null) {
            // The button stays disabled for the whole download and is only enabled again by the
            // error handler.
            downloadBtn.isEnabled = false
            task.ioToMain().subscribe(
                { p ->
                    downLoadProgressBar.progress = p.progress
                    val string = p.progress.toString() + "%"
                    progressText.text = string
                },
                { error ->
                    XLog.e("CourseActivity", "initView() called ${error.message}")
                    showToastOnTop("下载失败,请稍后重试")
                    downloadBtn.isEnabled = true
                    downLoadProgressBar.progress = 0
                    progressText.text = getString(R.string.downLoad)
                    error.printStackTrace()
                },
                {
                    // handleResource gets the zip path and the same path with ".zip" removed, e.g.
                    // "/d/x.zip" and "/d/x"; replace removes every ".zip" in the path.
                    if (isDownLoadWhenCome) {
                        XLog.d("CourseActivity", "handleResource 111")
                        mViewModel.handleResource(mCourseBaseInfo.zipPath, mCourseBaseInfo.zipPath
                            .replace(".zip", ""),
                            mCourseBaseInfo.courseKey,
                            mCourseBaseInfo.version
                        )
                        isDownLoadWhenCome = false
                    }
                    XLog.d("CourseActivity", "download: complete mCoursePath= $mCourseBaseInfo")
                    showLoadingView(true)
                    loadCourse()
                }
            ).addTo(compositeDisposable)
        }
    }

    private fun startCourse(position: Int, courseSession: CourseSession) {
        XLog.d(
            "CourseActivity",
            "startCourse() called with: position = [$position]"
        )
        // The test entry opens the study report with an empty video URL, and only if the course is
        // in the cache; if it is not, the tap does nothing.
        if (courseSession.id == "8") {
            CourseManagerV3.getCourseFromCache(Constants.courseTitle)
                ?: return
            ARouter.getInstance()
                .build("/ui/StudyReportActivity")
                .withString("key_video_url", "")
                .withString(COURSE_SESSION_NAME, courseSessionName)
                .withString("from", javaClass.simpleName)
                .navigation(this)
        } else {
            // Session ids are strings; an id that does not parse as an Int throws
            // NumberFormatException, which is caught so no screen opens.
            try {
                ARouter.getInstance()
                    .build("/course/SessionActivity")
                    .withInt("session_id_key", courseSession.id.toInt())
                    .withString(COURSE_SESSION_NAME, courseSessionName)
                    .withInt(
                        "session_position_key",
                        position
                    )
                    .withInt(
                        COURSE_ID,
                        courseId
                    )
                    .withInt(
                        WEEK_TYPE,
                        weekType
                    )
                    .navigation(this)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // attend_class is reported only for the first position; the name parts are joined
            // without a separator, e.g. "Math" and "Unit1" give "MathUnit1".
            if (position == 0) {
                report()
            }
        }
    }

    private fun report() {
        val eventParams = HashMap<String, String>()
        eventParams["course"] = "$courseName" + "$courseSessionName"
        EventReporter.report("attend_class", EventReporter.createJSONObject(eventParams))
    }

    private fun loadCourse() {
        XLog.d(
            "CourseActivity",
            "loadCourse() called mCourseBaseInfo:$mCourseBaseInfo"
        )
        // The download view is hidden before loading, so a failure that sends the user back to
        // showDownload shows it again.
        downloadLayout.visibility = View.GONE
        mViewModel.loadCourse(mCourseBaseInfo.courseKey)
            .subscribeOn(Schedulers.io())
            .map {
                val thread = Thread.currentThread()
                XLog.d("CourseActivity", "load course finish then unzip file " + thread.name)
                // The three checks run while unZipFile builds its Observable.just arguments, so
                // they run here on the io thread; the zipped Observable that is returned is not
                // subscribed.
                unZipFile()
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                XLog.d("CourseActivity", "loadCourse finish = [$it]")
                showLoadingView(false)
                showContent(it)
            }, {
                XLog.d("CourseActivity", "loadCourse error = [$it]")
                showLoadingView(false)
                // A CompositeException sends the screen back to download; HTTP, unknown-host and
                // timeout errors show the network error view; any other error is only printed.
                if (it is io.reactivex.exceptions.CompositeException) {
                    showDownload()
                } else {
                    it.printStackTrace()
                    if (it is retrofit2.HttpException || it is UnknownHostException || it is SocketTimeoutException) {
                        mStatusLayoutManager?.showNetworkError()
                    }
                }
            }).addTo(compositeDisposable)
    }

    // 依次执行写入、泡泡、游戏中心检查
    private fun unZipFile(): Observable<Boolean> = Observable.zip(
        Observable.just(mViewModel.checkWrite()),
        Observable.just(mViewModel.checkBubble()),
        Observable.just(mViewModel.checkGameCenter()),
        Function3<Unit, Unit, Unit, Boolean> { _, _, _ -> true }
    )

    private fun showContent(courseList: List<CourseSession>) {
        XLog.d("CourseActivity", "showContent: $courseList")
        if (CourseTempBg.visibility == View.VISIBLE) {
            CourseTempBg.visibility = View.GONE
        }
        // This first verify replaces the adapter data with the filtered list and recenters the
        // list.
        verifySession(true, courseList)
    }

    /**
     * recycler内容比屏幕窄时居中
     */
    fun updateRecyclerPlace() {
        // Centers the list when the screen width exceeds the content width. E.g. 4 items need
        // 4*dp_150 + 3*dp_9, so a wider screen gets Gravity.CENTER; the gravity is never reset.
        val dm = ScreenUtils.getScreenSize(this)
        val width = dm[0].toFloat()
        if (width > (resources.getDimension(com.baijiahulian.maodou.course.R.dimen.dp_150) * mAdapter.itemCount + resources.getDimension(
                com.baijiahulian.maodou.course.R.dimen.dp_9) * (mAdapter.itemCount - 1))
        ) {
            val layoutParams = recyclerView.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
        }
    }

    override fun onNetworkRetry() {
        XLog.d("CourseActivity", "onNetworkRetry() called")
        // Reruns initData and initView, which reread the extras, rebuild mCourseBaseInfo and the
        // adapter, and decide again between download and load.
        mStatusLayoutManager?.showLoading()
        initData()
        initView()
    }

    private fun fetchTeacherVideo() {
        mViewModel.fetchTeacherVideo(
            AuthManager.instance.userId, courseId
        )
            .ioToMain()
            .subscribe({ }, { it.printStackTrace() })
            .addTo(compositeDisposable)
    }

    companion object {
        const val COURSE_ID = "course_id"
        const val COURSE_WEEK_ID = "course_week_id"
        const val COURSE_SESSION_NAME = "course_session_name"
        const val COURSE_TITLE = "course_title"
        const val COURSE_URL = "course_url"
        const val COURSE_VERSION = "course_version"
        const val WEEK_TYPE = "week_type"
        /**
         * Delay in milliseconds before message 1 is handled after the list settles or the screen
         * resumes.
         */
        const val TIP_DELAY = 3000L

        /**
         * Created with the no-argument Handler constructor while the activity is built, so it is
         * bound to that thread's Looper.
         */
        class TipsHandler(private val act: WeakReference<CourseActivity>) : Handler() {

            override fun handleMessage(msg: Message)
            {
                super.handleMessage(msg)
                // If the activity has already been collected, the message is ignored.
                if (act.get() == null) {
                    return
                }
                val activity = act.get()
            }

        }
    }
}
