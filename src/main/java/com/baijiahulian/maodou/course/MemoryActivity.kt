/*
 * Runs a memory card game inside a web view, with cloud transition animations shown while the game
 * content loads. onCreate binds the views, registers with EventBus and reads the course lists from
 * the intent. It then runs mergeJob on an IO thread to build course models and prepare view-model
 * data. Once that completes it asks for microphone permission; when granted, the cloud-enter
 * animation ends in loadWebView, which picks a 2D game hall or a 3D picture book and hands the
 * shared courseData and courseMap to a MemoryAction. Bus events from the page close the clouds or
 * end the game, and heartBeat calls from the bridge arm a 12-second timer that closes the screen
 * when no newer beat arrives.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.event_bus.FinishGameEvent
import com.ixtavan.ei.event_bus.WebViewLoadFinishEvent
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.action.MemoryAction
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.d.ViewModelInjector
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.viewmodel.MemoryViewModel
import com.baijiahulian.maodou.memory.R
import com.baijiahulian.maodou.res.database.ResourceRepository
import com.baijiahulian.maodou.utils.MediaUtil
import com.bytedance.labcv.resource.file.FileUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_memory_layout.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.lang.ref.WeakReference

/**
 * Also implements WebViewBridgeListener, so the page's bridge calls heartBeat on this activity
 * through the MemoryAction it is given.
 */
class MemoryActivity : BaseMvvmActivity<MemoryViewModel>(), WebViewBridgeListener {
    /**
     * View references stay null until initView runs, so every use goes through a safe call and
     * does nothing before binding.
     */
    private var loadingCl: ConstraintLayout? = null
    private var commonBack: ImageView? = null
    private var loadingAv: LottieAnimationView? = null
    private var cloudEnterAnim: LottieAnimationView? = null
    private var cloudExitAnim: LottieAnimationView? = null
    private var lottieTransition: LottieAnimationView? = null
    private var mLayoutGdx: FrameLayout? = null
    private var gdxBackground: ImageView? = null
    /**
     * Built anew on each loadWebView call. It is stopped in onStop and in the quit dialog, and
     * released in onDestroy.
     */
    private var action: MemoryAction? = null

    /**
     * Last value passed to heartBeat; the handler clears it when the timer fires. onResume reads
     * it to re-arm a timer that onPause or onStop cancelled.
     */
    private var isHearting = false
    override fun getLayout() = R.layout.activity_memory_layout

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelInjector.createViewModelFactory()

    //加载动画
    private fun showLoadingView(isShow: Boolean) {
        // Showing loads the lottie asset and starts it; hiding also cancels the animation so it
        // stops running while invisible.
        if (isShow) {
            loadingCl?.visibility = View.VISIBLE
            loadingAv?.setImageAssetsFolder("images")
            loadingAv?.setAnimation("lottie_loading.json")
            loadingAv?.let { it.playAnimOnViewWithoutSystemScaleValue(it) }
        } else {
            loadingCl?.visibility = View.GONE
            loadingAv?.cancelAnimation()
        }
    }


    //退出逻辑
    private fun showExitDialog() {
        val b = ARouter.getInstance()
                .build("/dialog/StayAfterClassDialogFragment")
                .navigation(this) as BaseDialogFragment<*>
        // The left button quits: it stops evaluation, releases the media player, reports the time
        // spent and finishes; the right button only closes the dialog and keeps the game running.
        b.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(view: View?) {
                super.onLeftClick(view)
                action?.stopEvaluating()
                b.dismiss()
                MediaUtil.releasePlayer()
                val endTime = System.currentTimeMillis()
                // Milliseconds since startTime; integer division turns 12,345 ms into "12" seconds
                // for the report.
                val costTime = endTime - startTime
                val properties = HashMap<String, String>()
                // Only the first card's course name is reported; with an empty courseMap the
                // "course" key is left out.
                if (courseMap.size > 0)
                    properties["course"] = courseMap[0].courseName
                properties["time"] = (costTime / 1000).toString()
                ReportConstants.report(
                    "quit_memory_box_game",
                    ReportConstants.buildParams(properties)
                )
                finish()
            }

            override fun onRightClick(view: View?) {
                super.onRightClick(view)
                b.dismiss()
            }
        }
        b.show(
            supportFragmentManager,
            "StayAfterClassDialogFragment"
        )
    }

    private fun initListener() {
        commonBack?.setOnClickListenerWithEffect {
            showExitDialog()
        }
    }

    private fun findView() {
        cloudEnterAnim = findViewById(R.id.cloudEnterAnim)
        cloudExitAnim = findViewById(R.id.cloudExitAnim)
        lottieTransition = findViewById(R.id.lottieTransition)
        mLayoutGdx = findViewById(R.id.mLayoutGdx)
        gdxBackground = findViewById(R.id.gdxBackground)

    }

    //请求权限
    private fun requestPermission() {
        // requestEach emits one Permission for RECORD_AUDIO. A denial shows the audio_permission
        // dialog, whose button finishes the activity. A grant starts the cloud-enter animation.
        // Errors and completion are ignored.
        val disposable = RxPermissions(this)
                .requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(Consumer<Permission> {
                    if (!it.granted) {
                        showCommonStyleDialog("audio_permission")
                    } else {
                        showCloudEnter()
                    }
                }, Consumer<Throwable> { }, Action { })
        disposable.addTo(compositeDisposable)
    }

    private fun showCloudEnter() {
        XLog.debug(TAG, "showCloudEnter: ")
        cloudEnterAnim?.visibility = View.VISIBLE
        cloudEnterAnim?.setImageAssetsFolder("images")
        cloudEnterAnim?.setAnimation("lottie_transition_enter.json")
        // If starting the animation throws, the end callback is invoked directly with a throwaway
        // animator, so the flow still reaches loadWebView.
        try {
            cloudEnterAnim?.playAnimOnViewWithoutSystemScaleValue(cloudEnterAnim)
        }catch (e:Exception){
            e.printStackTrace()
            cloudEnterAnimListener.onAnimationEnd(ObjectAnimator())
        }

        cloudEnterAnim?.addAnimatorListener(cloudEnterAnimListener)
    }

    private fun showCloudClose() {
        XLog.debug(TAG, "showCloudClose: ")
        showLoadingView(false)
        cloudExitAnim?.visibility = View.VISIBLE
        cloudExitAnim?.setImageAssetsFolder("images")
        cloudExitAnim?.setAnimation("lottie_transition_exit.json")
        try {
            cloudExitAnim?.playAnimOnViewWithoutSystemScaleValue(cloudExitAnim)
        }catch (e:Exception){
            e.printStackTrace()
            cloudExitAnimListener.onAnimationEnd(ObjectAnimator())
        }

        cloudExitAnim?.addAnimatorListener(cloudExitAnimListener)
    }

    /**
     * Fires when the clouds have covered the screen: shows loading, starts loading the game,
     * releases the media player and removes itself so a later animation on the same view does not
     * repeat this.
     */
    private var cloudEnterAnimListener: Animator.AnimatorListener =
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                XLog.debug(TAG, "onAnimationEnd: cloudEnterAnimListener")
               showLoadingView(true)
                loadWebView()
                MediaUtil.releasePlayer()
                cloudEnterAnim?.removeAnimatorListener(this)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                XLog.debug(TAG, "onAnimationStart: cloudEnterAnimListener")
            }
        }

    /**
     * Only hides the exit clouds and detaches itself; the game is already visible underneath.
     */
    private var cloudExitAnimListener: Animator.AnimatorListener =
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                XLog.debug(TAG, "onAnimationEnd: cloudExitAnimListener")
                cloudExitAnim?.removeAnimatorListener(this)
                cloudExitAnim?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                XLog.debug(TAG, "onAnimationStart: cloudExitAnimListener")
            }
        }

    /**
     * Sent when the page has finished loading. EventBus delivers on the poster's thread by
     * default, so the view changes are moved to the UI thread.
     */
    @Subscribe
    fun onHandleWebViewLoadFinish(event: WebViewLoadFinishEvent) {
        XLog.debug(TAG,"onHandleWebViewLoadFinish is called")
        runOnUiThread {
            // The exit clouds start while the enter clouds and the transition view are hidden, so
            // the loaded page appears as the clouds open.
            showCloudClose()
            lottieTransition?.visibility = View.GONE
            cloudEnterAnim?.visibility = View.GONE
        }

    }

    private fun showCommonStyleDialog(style: String) {
        val b = ARouter.getInstance()
                .build("/commonui/CommonStyleDialogFragment")
                .withString("style", style)
                .navigation(this) as CommonStyleDialogFragment
        b.btnOnClickListener = object : BtnOnClickListener {
            // The only button finishes the activity, so this dialog is a dead end used when
            // permission is denied.
            override fun onMiddleClick(view: View?) {
                super.onMiddleClick(view)
                b.dismiss()
                finish()
            }
        }
        b.show(
            supportFragmentManager,
            "CommonStyleDialogFragment"
        )
    }

    private fun initView() {
        findView()
        loadingCl = findViewById(R.id.loadingCl)
        commonBack = findViewById(R.id.commonBack)
        loadingAv = findViewById(R.id.loadingAv)
    }

    /**
     * Order matters: views must be bound before showLoadingView uses them, and parseIntent must
     * fill courseDataTemp before mergeJob reads it on the IO thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        XLog.debug(TAG, "onCreate is called")
        EventBus.getDefault().register(this)
        parseIntent()
        initListener()
        showLoadingView(true)

        val threadName = Thread.currentThread()
        XLog.debug(TAG, "onCreate ${threadName.name}")
        // mergeJob runs on an IO thread and the result is delivered on the main thread. The
        // Boolean it returns is ignored, and mergeJob catches its own exceptions and returns
        // false. A failed merge therefore still completes and goes on to requestPermission; the
        // error branch gets only throwables that escape that catch.
        val disposable = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map(Function<Int, Boolean> {
                    mergeJob()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Boolean> { },
                        Consumer<Throwable> {
                            val threadName = Thread.currentThread()
                            XLog.debug(TAG, "error ${threadName.name}")
                            XLog.debug(TAG, "本地解压cocos 资源失败:unZipFile it error:" + it.message)
                            showLoadingView(false)
                            finish()
                        },
                        Action {
                            val threadName = Thread.currentThread()
                            XLog.debug(TAG, "complete ${threadName.name}")
                            XLog.debug(TAG, "unZipFile and loadCourseModel complete")
                            showLoadingView(false)
                            requestPermission()
                        })
        disposable.addTo(compositeDisposable)
        ReportConstants.report("enter_memory_box_game")
        // Start of the timed session for the quit and finish reports; until here startTime stays
        // -1.
        startTime = System.currentTimeMillis()
    }

    private fun parseIntent() {
        // Missing extras become empty lists, so later loops and size checks see zero items instead
        // of null.
        courseMap = intent?.getParcelableArrayListExtra("course_map") ?: arrayListOf()
        courseDataTemp =
            intent?.getParcelableArrayListExtra("course_data") ?: arrayListOf<CourseBaseInfo>()
        XLog.debug(TAG, "courseDataTemp:$courseDataTemp")
        XLog.debug(TAG, "courseMap:$courseMap")
        // courseData is still empty at this point; it is filled only by mergeJob.
        XLog.debug(
            TAG,
            "courseDataTemp.size:${courseDataTemp.size}  courseData.size:${courseData.size} "
        )
    }

    /**
     * For each CourseBaseInfo it uses a cached CourseResourceV3 for its courseKey or builds one
     * from zipPath. It appends each course model to courseData in input order, then runs the three
     * view-model prepare steps in order. Any exception logs and returns false, and models already
     * appended remain.
     */
    private fun mergeJob(): Boolean {
        val threadName = Thread.currentThread()
        XLog.debug(TAG, "mergeJob ${threadName.name}")
        try {
            // The loop variable shadows the field, so the field is reached through
            // this.courseData.
            for (courseData in courseDataTemp) {
                var courseResourceV3: CourseResourceV3? =
                    CourseManagerV3.getCourseFromCache(courseData.courseKey)
                if (courseResourceV3 == null) {
                    // replace drops every ".zip" occurrence, so "lessons/a.zip" becomes
                    // "lessons/a".
                    val zipName = courseData.zipPath.replace(".zip", "")
                    courseResourceV3 = CourseResourceV3(zipName)
                }
                this.courseData.add(courseResourceV3.courseModel)
            }

            XLog.debug(
                TAG,
                "courseDataTemp.size:${courseDataTemp.size}  courseData.size:${courseData.size} "
            )
            mViewModel.prepareCourseData()
            mViewModel.prepareCardData()
            mViewModel.prepareResourceData()

        } catch (e: Exception) {
            XLog.error(TAG, "error:" + e.message)
            return false

        }
        return true
    }

    /**
     * Unregisters from EventBus so bus events stop reaching the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        action?.release()
        sessionWebView.destroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Runs in lifecycleScope, so it is tied to this activity's lifecycle. courseData is read here
     * only after mergeJob has completed, since this is reached through permission and the cloud
     * animation.
     */
    private fun loadWebView() {
        lifecycleScope.launch {
            val useMemoryGame2D2 = ConfigManager.instance.getUseMemoryGame2D()
            XLog.debug(TAG,"useMemoryGame2D:$useMemoryGame2D2")

            var useMemoryGame2D = useMemoryGame2D2
            // With the config flag off, the 2D game is used only when the OS major version is
            // below the configured threshold. For example, version "9.0" against a threshold of 10
            // gives 9.0 < 10.0, so 2D.
            if (!useMemoryGame2D2){
                try {
                    // Takes the part before the first dot when the version has a dot and two
                    // characters otherwise: "9.0" gives 9.0, "10.0" gives 10.0 and "12" gives 12.0.
                    val os: Double = if (CommonParams.osVer.contains(".")) CommonParams.osVer.substringBefore(".").toDouble() else CommonParams.osVer.substring(0, 2).toDouble()
                    XLog.debug(TAG,"os:$os")
                    useMemoryGame2D = os < ConfigManager.instance.getMemoryGameOsVersion().toDouble()
                }catch (e:Exception){
                    XLog.debug(TAG,e.message.toString())
                }

                XLog.debug(TAG,"useMemoryGame2D2:$useMemoryGame2D")
            }


            if (useMemoryGame2D) {
                // The game hall lives in a directory under filesDir named after the gushi_gamehall
                // resource file with its extension removed.
                val path = File.separator + FileUtils.removeFileNameExtension(
                        ResourceRepository.getInstance().getResourceFileName("gushi_gamehall")
                )
                val dstStr = filesDir?.absolutePath + path +File.separator
                val url = "file://$dstStr?appVersion=1.0"
                val userType = intent?.getIntExtra("userType", 1) ?: 1
                action = MemoryAction(this@MemoryActivity, userType)
                action?.addDataForCocos(courseData, courseMap)
                XLog.debug(TAG, "loadWebView: $url action:$action")
                // The string that loadGameData loads from the game directory on an IO thread is
                // passed to loadGameHall on the main thread together with the file URL.
                val disposable = mViewModel.loadGameData(dstStr).ioToMain().subscribe(Consumer<String> {
                    val threadName = Thread.currentThread()
                    XLog.debug("CourseDataViewModel", "current end Thread : ${threadName.name}")
                    action?.loadGameHall(sessionWebView, url, it, currentSession, currentQuestion, 6,true,lifecycleScope)
                })
                disposable.addTo(compositeDisposable)
            } else {
                // When the resource name yields an empty base name the path is just the separator,
                // and the fixed "/memory_3d" directory is used instead.
                var path = File.separator + FileUtils.removeFileNameExtension(ResourceRepository.getInstance().getResourceFileName("gushi_memory_3d"))
                if (path == File.separator) {
                    path = "/memory_3d"
                }
                XLog.debug(TAG, "path:$path")
                val dstStr = filesDir?.absolutePath + path + File.separator
                XLog.debug(TAG, "复习课加载 webView")
                val userType = intent?.getIntExtra("userType", 1) ?: 1
                action = MemoryAction(this@MemoryActivity, userType)
                action?.addDataForCocos(courseData, courseMap)
                XLog.debug(TAG, "loadWebView:  action:$action")
                // The 3D path passes an empty URL and only the directory, unlike the 2D path,
                // which builds a file URL with a query.
                action?.loadPictureBookV3(sessionWebView,"",dstStr,currentSession,currentQuestion,6,true,lifecycleScope)
            }
        }
    }
    /**
     * Holds the activity through a WeakReference so a pending delayed message does not keep a
     * finished activity reachable; created during field initialization, on the activity's thread.
     */
    private var heartBeatHandler = HeartBeatHandler(WeakReference(this))
    /**
     * Default empty Question and Session objects; they are passed as they are to both loaders.
     */
    private var currentQuestion: Question = Question()
    private var currentSession: Session = Session()
    /**
     * Cards from the intent; the first card's courseName labels the quit and finish reports.
     */
    private var courseMap: ArrayList<CardBean> = arrayListOf()
    /**
     * Filled on the IO thread by mergeJob and passed to MemoryAction on the main thread; the list
     * itself is never replaced.
     */
    private val courseData: ArrayList<CourseModelV3> = arrayListOf()
    private var courseDataTemp: List<CourseBaseInfo> = arrayListOf()

    /**
     * Game completed: reports the elapsed seconds like the quit path, posts the bus events, then
     * finishes.
     */
    @Subscribe
    fun onFinishGameEvent(event: FinishGameEvent) {
        XLog.debug("MemoryActivity","onFinishGameEvent is called")
        XLog.debug("MemoryActivity","记忆游戏完成 通知RN")
        val endTime = System.currentTimeMillis()
        val costTime = endTime - startTime
        val properties = HashMap<String, String>()
        if (courseMap.size > 0)
            properties["course"] = courseMap[0].courseName
        properties["time"] = (costTime / 1000).toString()
        ReportConstants.report(
                "finish_memory_box_game",
                ReportConstants.buildParams(properties)
        )
        sendEvent()
        finish()
    }

    private var startTime: Long = -1

    companion object {
        const val TAG = "MemoryActivity"

        /**
         * On any message it returns at once if the activity has been collected. Otherwise it
         * clears isHearting and calls heartCome, which finishes the activity.
         */
        class HeartBeatHandler(private val weak: WeakReference<MemoryActivity>) : Handler() {
            override fun handleMessage(msg: Message) {
                if (weak.get() == null)
                    return
                XLog.debug(TAG, "heartBeat 时间22：" + System.currentTimeMillis())
                weak.get()!!.isHearting = false
                XLog.debug(TAG, "心跳到了")
                weak.get()!!.heartCome()
            }
        }
    }

    /**
     * Reached only when no newer heartBeat call arrived within the timeout.
     */
    fun heartCome(){
        XLog.debug(TAG,"heartCome is called 直接关闭VC")
        finish()
    }
    /**
     * Each call cancels the pending timeout. A true value then arms a new 12,000 ms one, so beats
     * at 0 s and 5 s close the screen at 17 s unless another beat comes. A false value only
     * cancels.
     */
    override fun heartBeat(v: Boolean) {
        XLog.debug(TAG, "heartBeat isHearting : $v")
        this.isHearting = v
        heartBeatHandler.removeCallbacksAndMessages(null)
        if (v) {
            XLog.debug(TAG,"heartBeat 时间11："+System.currentTimeMillis())
            heartBeatHandler.sendEmptyMessageDelayed(1,12000)
        }
    }

    /**
     * Cancels the timeout so the screen does not close while it is not in the foreground;
     * isHearting is kept so onResume can re-arm.
     */
    override fun onPause() {
        super.onPause()
        heartBeatHandler.removeCallbacksAndMessages(null)

    }

    override fun onStop() {
        super.onStop()
        XLog.debug(TAG, "onStop")
        heartBeatHandler.removeCallbacksAndMessages(null)
        // Also stops evaluation, matching what the quit dialog does before finishing.
        action?.stopEvaluating()
    }

    override fun onResume() {
        super.onResume()

        // Re-arms a full 12-second timeout after returning, instead of continuing the one
        // cancelled on pause.
        if(isHearting){
            heartBeat(isHearting)
        }

    }
    /**
     * Posts CommonBusEvent 3 and then 1 before the finish path closes the activity.
     */
    private fun sendEvent(){
        EventBus.getDefault().post(CommonBusEvent(3))
        EventBus.getDefault().post(CommonBusEvent(1))
    }
}
