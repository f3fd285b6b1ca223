/*
 * Shows a popup whose content is chosen by mediaType: an image, a video, a Lottie animation, a
 * certificate, a horizontal strip of long images, or nothing. A tap then routes to an in-app page,
 * a mini program, an H5 page or a channel check, chosen by `to`. onViewCreated runs parseIntent,
 * initListener, initView and registerKeyboardListener in that order. parseIntent fills the fields
 * that every later method reads, and it starts the media branch inside a lifecycle coroutine.
 * Opening or closing can be gated by a parent check: the user taps three digits in the order
 * shown, and questionNum, answerNum and verifyForClose track that check. When the popup comes from
 * HomePoemActivity, HomePoemEvent is posted with true on open and false on dismiss or back.
 */
package com.baijiahulian.maodou.dialog

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.ReportContentModel
import com.baijiahulian.maodou.dialog.adatper.DialogLongAdapter
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.home.JumpToSecondCourseEvent
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.RouteDistributor
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Random

/**
 * @Description: 路由图片弹窗
 */
open class RouteDialogFragment<ViewModel> : BaseDialogFragment<CourseDataViewModel>() {

    /**
     * Count shown in hasFinishedTextView on the certificate layout.
     */
    private var hasFinishExpNum: Int = 0

    /**
     * True only when the incoming needFullScreen value is exactly 2. showLottie then stretches the
     * Lottie view to MATCH_PARENT in both directions.
     */
    private var needLottieFullScreen = false

    /**
     * Target kind dispatched by doAction. Values with no branch there still reach the reports and
     * the final dismiss.
     */
    private var to: Int = 0

    /**
     * When non-null, it is the appfrom value added to H5 links, in place of entranceMode.
     */
    private var appFrom: String? = null

    private var payWebPageSource: String? = null

    /**
     * Set only when the can_buy_bean argument is present. Its courseInfo decides whether doAction
     * opens a course route, and its activityId decides whether closing posts
     * ActivityDialogCloseEvent.
     */
    private var activityBean: CommonRouteDialogBean? = null

    /**
     * Selects the branch in parseIntent. Any value other than 1 to 6 falls back to the image
     * branch. onDestroyView also reads it to skip releasing the voice player for 5, a branch that
     * never plays voice.
     */
    var mediaType: Int = 0

    /**
     * Set when a branch finds its required URL empty. onViewCreated reads it after parseIntent to
     * choose between the shown report and the error report.
     */
    private var dataError = false

    /**
     * When true, nothing is displayed: the background is made transparent, the close button is
     * hidden, and the action runs once the layout has been posted. onStart also shrinks the window
     * for this case.
     */
    private var doActionImmediately = false

    /**
     * Tells a successful check which path opened it. true means the close button, so success
     * dismisses; false means an action, so success runs doAction.
     */
    private var verifyForClose = false

    private var isFirstStudyReport = false

    /**
     * Gates doActionJudgeVerify behind the digit check. initListener reads it once, so it must be
     * set before initListener runs, which parseIntent does.
     */
    open var showParentVerify = false

    /**
     * Gates the close button behind the same digit check. Like showParentVerify, it also decides
     * whether initListener attaches listeners to the digit buttons.
     */
    open var closeShowParentVerify = false

    /**
     * Compared with HomePoemActivity's simple class name to decide whether HomePoemEvent is
     * posted.
     */
    private var fromActivityName = ""

    private var entranceMode: String = ""

    private var pictureNumber: Int = -1 //图片编号

    private var route: String = ""//跳转的地址

    private var miniEnv: Int = -1 //小程序环境版本

    private var miniAppKey: String = ""//小程序原始id 跳转小程序需要

    private var url: String = ""  //跳转的H5链接地址

    private var voiceUrl: String = ""

    private var videoUrl: String = ""

    private var lottieUrl: String = ""

    private var imgUrl: String = ""

    private var buttonText: String = ""

    /**
     * 1 shows the close button and 2 hides it. Any other value leaves its visibility as it was
     * (see setCloseImg).
     */
    private var canClose = 1

    /**
     * 初始化长图adapter
     */
    private val dialogLongAdapter = DialogLongAdapter()

    /**
     * 长图数据
     */
    private val longImageDataList = ArrayList<String>()

    /**
     * The nine digit buttons of the check. A tap parses the button text as an Int, so each of
     * these views must show a single digit.
     */
    private val viewIdList = arrayListOf(
        R.id.btn1,
        R.id.btn2,
        R.id.btn3,
        R.id.btn4,
        R.id.btn5,
        R.id.btn6,
        R.id.btn7,
        R.id.btn8,
        R.id.btn9
    )

    /**
     * Maps each digit 1 to 9 to the Chinese numeral shown in questionTextView. generateQuestions
     * looks up only keys in this range.
     */
    private val numMap = linkedMapOf(
        1 to "壹",
        2 to "贰",
        3 to "叁",
        4 to "肆",
        5 to "伍",
        6 to "陆",
        7 to "柒",
        8 to "捌",
        9 to "玖"
    )

    /**
     * Three distinct digits from 1 to 9 to be tapped in this order. It is filled by
     * generateQuestions and cleared on success.
     */
    private val questionNum = ArrayList<Int>()

    /**
     * Digits tapped so far. Taps are ignored once it reaches questionNum's size, and checkResult
     * compares it index by index.
     */
    private val answerNum = ArrayList<Int>()

    companion object {}

    /**
     * Every later findViewById call, through view or requireView(), searches the view returned
     * here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_img_dialog, container, true)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactoryHolder.getFactory() as ViewModelProvider.Factory

    /**
     * The transparent window background leaves only routeRootView's own colour visible. The order
     * of the next calls matters: initListener and initView read the flags that parseIntent sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        parseIntent()
        initListener()
        initView()
        registerKeyboardListener()

        // A popup that opened without a data error is reported twice: as an event and to the
        // server with type 4 (the same call doAction makes through the view model). Server
        // failures are only printed.
        if (!dataError) {
            val params = hashMapOf("entrance_mode" to entranceMode)
            EventReporter.report("pop_up_window", params)
            XLog.i("RouteDialogFragment", "弹出弹窗上报私有埋点")
            ReportContentModel().apply {
                entranceMode = this@RouteDialogFragment.entranceMode
            }.let {
                CourseDataRepo.instance.reportRouteDialogClick(4, "poetry_pop_up_window", it)
                    .ioToMain().subscribe({}, {
                        it.printStackTrace()
                    }, {})
            }
        } else {
            reportError("dataError")
        }
    }

    /**
     * For the immediate-action case, the window gets no dim and wraps its content, so no visible
     * dialog covers the screen while the action runs.
     */
    override fun onStart() {
        super.onStart()
        XLog.i("RouteDialogFragment", "onStart")
        if (doActionImmediately) {
            val params = dialog?.window?.attributes!!
            params.dimAmount = 0F
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = params
        }
    }

    private fun initView() {
        XLog.i("RouteDialogFragment", "initView 关闭按钮是否显示:$canClose")
        setCloseImg()
    }

    /**
     * Each dismissal, whatever its cause, posts NoticeStudyReportDismissEvent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        XLog.i("RouteDialogFragment", "通用弹窗 onDismiss")
        EventBus.getDefault().post(NoticeStudyReportDismissEvent())
    }

    /**
     * Adds the playback position in whole seconds as "time_interval", but only while the player is
     * visible. For example, 12500 ms gives "12", and a null position gives "-1". If reading fails,
     * the key is left out and the error is logged.
     */
    private fun timeInterval(params: HashMap<String, Any>) {
        if (view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.isVisible == true) {
            try {
                val timeInterval = view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.currentPosition?.div(1000)?.toInt() ?: -1
                params["time_interval"] = "$timeInterval"
            } catch (e: Exception) {
                XLog.e("RouteDialogFragment", "e.error:" + e.message)
            }
        }
    }

    /**
     * Reads from one of two sources. A serialized CommonRouteDialogBean under "can_buy_bean" is
     * the first; otherwise individual bundle keys are read, some with different names (for example
     * "mediaUrl" for video and "URL" for H5). Flags from the bean are Ints compared with 1 or 2,
     * while the bundle path uses Booleans.
     */
    open fun parseIntent() {
        XLog.i("RouteDialogFragment", "parseIntent is called")
        hasFinishExpNum = arguments?.getInt("hasFinishExpNum") ?: 0
        fromActivityName = arguments?.getString("fromActivity", "") ?: ""
        XLog.i("RouteDialogFragment", "fromActivityName:$fromActivityName")
        // Opening from HomePoemActivity posts true. dismiss and the back key post false.
        if (fromActivityName == HomePoemActivity::class.java.simpleName) {
            EventBus.getDefault().post(HomePoemEvent(true))
        }
        val canBuyBean = arguments?.getSerializable("can_buy_bean")
        arguments?.getString("appfrom")?.let { appFrom = it }
        arguments?.getString("paywebpagesource")?.let { payWebPageSource = it }

        // The cast fails if the serializable under this key is of another type.
        if (canBuyBean != null) {
            XLog.i("RouteDialogFragment", "从活动弹窗过来")
            activityBean = canBuyBean as CommonRouteDialogBean
            imgUrl = activityBean?.imgUrl ?: ""
            url = activityBean?.url ?: ""
            buttonText = activityBean?.buttonText ?: ""
            voiceUrl = activityBean?.voiceUrl ?: ""
            videoUrl = activityBean?.videoUrl ?: ""
            entranceMode = activityBean?.entranceMode ?: ""
            lottieUrl = activityBean?.lottieUrl ?: ""
            route = activityBean?.route ?: ""
            to = activityBean?.to ?: 0
            mediaType = activityBean?.mediaType ?: 0
            canClose = activityBean?.closeButton ?: 1
            miniEnv = activityBean?.miniEnv ?: -1
            miniAppKey = activityBean?.miniAppKey ?: ""
            doActionImmediately = activityBean?.doActionImmediately == true
            pictureNumber = activityBean?.pictureNumber ?: -1
            isFirstStudyReport = activityBean?.isFirstClass == true
            showParentVerify = activityBean?.showParentVerify == 1
            closeShowParentVerify = activityBean?.closeShowParentVerify == 1
            needLottieFullScreen = activityBean?.needFullScreen == 2

            XLog.i("RouteDialogFragment", "showParentVerify:$showParentVerify")
        } else {
            XLog.i("RouteDialogFragment", "之前通用弹窗过来")
            mediaType = arguments?.getInt("mediaType") ?: 0
            to = arguments?.getInt("to") ?: 0
            route = arguments?.getString("route") ?: ""
            url = arguments?.getString("URL") ?: ""
            voiceUrl = arguments?.getString("voiceUrl") ?: ""
            entranceMode = arguments?.getString("entrancemode") ?: ""
            imgUrl = arguments?.getString("imgUrl") ?: ""
            videoUrl = arguments?.getString("mediaUrl") ?: ""
            lottieUrl = arguments?.getString("lottieUrl") ?: ""
            buttonText = arguments?.getString("buttonText") ?: ""
            canClose = arguments?.getInt("closeButton") ?: 1
            // miniEnv is overwritten only when the key exists, so it stays -1 otherwise.
            if (arguments?.containsKey("miniEnv") == true) {
                miniEnv = arguments?.getInt("miniEnv") ?: -1
            }
            miniAppKey = arguments?.getString("miniAppKey") ?: ""
            doActionImmediately = arguments?.getBoolean("doActionImmediately") == true
            isFirstStudyReport = arguments?.getBoolean("first_class") == true
            pictureNumber = arguments?.getInt("pictureNumber") ?: -1
            showParentVerify = arguments?.getBoolean("showParentVerify") == true
            closeShowParentVerify = arguments?.getBoolean("closeShowParentVerify") == true
            needLottieFullScreen = arguments?.getInt("needFullScreen") == 2

            XLog.i("RouteDialogFragment", "showParentVerify:$showParentVerify")
        }

        // Immediate mode skips all media display and returns early. The action is posted to
        // routeRootView so that it runs after layout, and only while the host activity is neither
        // finishing nor destroyed.
        if (doActionImmediately) {
            XLog.i("RouteDialogFragment", "doActionImmediatly")
            lifecycleScope.launchWhenCreated {
                requireView().findViewById<ConstraintLayout>(R.id.routeRootView).setBackgroundColor(Color.TRANSPARENT)
                requireView().findViewById<ImageView>(R.id.closeImgBtn).isGone = true
                requireView().findViewById<ConstraintLayout>(R.id.routeRootView).post {
                    if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                        doActionJudgeVerify()
                    }
                }
            }
            return
        }
        // Normal mode: the root gets a black background with alpha 0x4D (about 30 %). The media
        // branch then runs, but only while the activity is still alive.
        lifecycleScope.launchWhenCreated {
            if (requireActivity() != null) {
                if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                    view?.findViewById<ConstraintLayout>(R.id.routeRootView)
                        ?.setBackgroundColor(Color.parseColor("#4D000000"))
                    XLog.i(
                        "RouteDialogFragment",
                        "mediaType:$mediaType  to : $to  route:$route  url: $url  voiceUrl:$voiceUrl  entranceMode:$entranceMode "
                    )
                    XLog.i(
                        "RouteDialogFragment",
                        "imgUrl:$imgUrl  videoUrl : $videoUrl  lottieUrl:$lottieUrl  buttonText: $buttonText  canClose:$canClose  miniEnv:$miniEnv miniAppKey:$miniAppKey needLottieFullScreen $needLottieFullScreen"
                    )
                    // 1 is image, 2 video, 3 Lottie, 4 certificate, 5 no media (the action runs at
                    // once), 6 long images. Every other value shows the image. Voice plays for
                    // every branch except video and 5.
                    when (mediaType) {
                        1 -> {
                            XLog.i("RouteDialogFragment", "type img")
                            showImg()
                            playVoice()
                        }

                        2 -> {
                            XLog.i("RouteDialogFragment", "type video")
                            showVideo()
                        }

                        3 -> {
                            XLog.i("RouteDialogFragment", "type lottie")
                            showLottie()
                            playVoice()
                        }

                        4 -> {
                            XLog.i("RouteDialogFragment", "type CERTIFICATE")
                            showCertificate()
                            playVoice()
                        }

                        5 -> {
                            XLog.i("RouteDialogFragment", "type EMPTY")
                            // With no root view there is nothing to act on, so the popup reports
                            // the error and closes.
                            if (view?.findViewById<ConstraintLayout>(R.id.routeRootView) == null) {
                                XLog.i("RouteDialogFragment", "root view is null")
                                reportError("routeRootView == null")
                                dismiss()
                            } else {
                                doActionJudgeVerify()
                            }
                        }

                        6 -> {
                            XLog.i("RouteDialogFragment", "type LONG_IMG")
                            showLongImg()
                            playVoice()
                        }

                        else -> {
                            XLog.i("RouteDialogFragment", "type else")
                            showImg()
                            playVoice()
                        }
                    }
                }
            }
        }
    }

    /**
     * The listener returns false, so the back key keeps its default handling. It only adds the
     * HomePoemEvent(false) post for HomePoemActivity.
     */
    private fun registerKeyboardListener() {
        XLog.i("RouteDialogFragment", "registerKeyboardListener is called")
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //返回键
                XLog.i("RouteDialogFragment", "物理返回键按下")
                if (fromActivityName == HomePoemActivity::class.java.simpleName) {
                    EventBus.getDefault().post(HomePoemEvent(false))
                }
            }
            return@setOnKeyListener false
        }
    }

    /**
     * 跳转操作（处理是否需要家长验证）
     */
    open fun doActionJudgeVerify() {
        XLog.i("RouteDialogFragment", "doActionJudgeVerify is called showParentVerify:$showParentVerify")
        // An unset birth date (the present user model keeps it as the age, 0 until the age page
        // saves one) refuses the action, and the dialog stays open.
        if (AuthManager.instance.userInfo?.age == 0) {
            //年份,月份都使用默认值时不允许跳转
            XLog.i(
                "RouteDialogFragment",
                "can't jump because of age == ${AuthManager.instance.userInfo?.age}"
            )
            return
        }

        // verifyForClose is reset to false here because the same digit listeners serve both
        // checks, and a success must run doAction.
        if (showParentVerify) {
            verifyForClose = false
            view?.findViewById<FrameLayout>(R.id.containerLayout)?.isVisible = true
            generateQuestions()
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.pause()
            view?.findViewById<LottieAnimationView>(R.id.dialogLottieView)?.pauseAnimation()
            view?.findViewById<LottieAnimationView>(R.id.dialogLottieView)?.isGone = true
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.isGone = true
            // The button's endless shake from addAnimForBtn must be cleared, or the hidden view
            // keeps animating.
            requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout).clearAnimation()
            view?.findViewById<ConstraintLayout>(R.id.sureConstraintLayout)?.isGone = true
            view?.findViewById<ImageView>(R.id.sureButtonBg)?.isGone = true
            view?.findViewById<FontTextView>(R.id.sureButton)?.isGone = true
            view?.findViewById<ImageView>(R.id.dialogImg)?.isGone = true
            view?.findViewById<RecyclerView>(R.id.dialogRecyclerView)?.isGone = true
            view?.findViewById<ImageView>(R.id.dialogLongOpenBtn)?.isGone = true
        } else {
            doAction()
        }
    }

    /**
     * 关闭操作（处理是否需要家长验证）
     */
    private fun closeJudgeVerify() {
        if (closeShowParentVerify) {
            verifyForClose = true
            view?.findViewById<FrameLayout>(R.id.containerLayout)?.isVisible = true
            generateQuestions()
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.pause()
            view?.findViewById<LottieAnimationView>(R.id.dialogLottieView)?.pauseAnimation()
            view?.findViewById<LottieAnimationView>(R.id.dialogLottieView)?.isGone = true
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.isGone = true
            requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout).clearAnimation()
            view?.findViewById<ConstraintLayout>(R.id.sureConstraintLayout)?.isGone = true
            view?.findViewById<ImageView>(R.id.sureButtonBg)?.isGone = true
            view?.findViewById<FontTextView>(R.id.sureButton)?.isGone = true
            view?.findViewById<ImageView>(R.id.dialogImg)?.isGone = true
            view?.findViewById<RecyclerView>(R.id.dialogRecyclerView)?.isGone = true
            view?.findViewById<ImageView>(R.id.dialogLongOpenBtn)?.isGone = true
        } else {
            val params = hashMapOf<String, Any>("entrance_mode" to entranceMode, "picture_number" to "$pictureNumber")
            timeInterval(params)
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "Close_pop_up_window", params)
            // Only activity popups with a non-zero activityId and a courseInfo announce their
            // closing.
            if (activityBean != null && activityBean!!.activityId != 0 && activityBean!!.courseInfo != null) {
                XLog.i("RouteDialogFragment", "发送活动弹窗关闭事件")
                EventBus.getDefault().post(ActivityDialogCloseEvent(activityBean!!.activityId, 0))
            }
            dialogCloseClickListener?.closeClick()
            action = 1
            dismiss()
        }
    }

    /**
     * Every dismissal from this class passes through here, so HomePoemActivity always gets
     * HomePoemEvent(false) before the dialog goes.
     */
    override fun dismiss() {
        if (fromActivityName == HomePoemActivity::class.java.simpleName) {
            EventBus.getDefault().post(HomePoemEvent(false))
        }
        super.dismiss()
    }

    /**
     * Must run after parseIntent and after the view exists. The digit listeners are attached only
     * when one of the verification flags is set.
     */
    private fun initListener() {
        //关闭按钮
        view?.findViewById<ImageView>(R.id.closeImgBtn)?.setOnClickListenerWithEffect {
            closeJudgeVerify()
        }
        //图片
        view?.findViewById<ImageView>(R.id.dialogImg)?.setOnClickListener {
            if (clickImgCanGo()) {
                doActionJudgeVerify()
            }
        }
        val reStartBtn = view?.findViewById<ImageView>(R.id.reStartBtn)
        // The replay button hides itself, restarts the same video from its URL, and reports the
        // position at the moment of the tap.
        reStartBtn?.setOnClickListenerWithEffect {
            view?.findViewById<ImageView>(R.id.reStartBtn)?.isGone = true
            playVideo(videoUrl)
            val params = hashMapOf<String, Any>("entrance_mode" to entranceMode, "picture_number" to "$pictureNumber")
            timeInterval(params)
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "Click_the_replay_button", params)
        }
        //领取福利
        view?.findViewById<FontTextView>(R.id.sureButton)?.setOnClickListenerWithEffect {
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.pause()
            doActionJudgeVerify()
            val params = hashMapOf<String, Any>("entrance_mode" to entranceMode, "picture_number" to "$pictureNumber")
            timeInterval(params)
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "Click_the_video_view_details_button", params)
        }
        //lottie
        view?.findViewById<LottieAnimationView>(R.id.dialogLottieView)?.setOnClickListener {
            if (clickImgCanGo()) {
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).pauseAnimation()
                doActionJudgeVerify()
            }
        }

        // Once the tapped digit is appended, checkResult judges the answer so far. The answerNum
        // size guard ignores extra taps while a wrong answer is shaking or after all three are in.
        if (showParentVerify) {
            for (i in viewIdList) {
                val textView = requireView().findViewById<ConstraintLayout>(R.id.routeRootView).findViewById<TextView>(i)
                textView.setOnClickListenerWithoutEffect {
                    if (answerNum.size < questionNum.size) {
                        answerNum.add(textView.text.toString().toInt())
                        checkResult(textView, object : VerificationRightListener {
                            override fun verify() {
                                doAction()
                            }
                        })
                    }
                }
            }
        }

        // When both flags are set, this second pass sets listeners on the same buttons again. Its
        // callback picks dismiss or doAction from verifyForClose.
        if (closeShowParentVerify) {
            for (i in viewIdList) {
                val textView = requireView().findViewById<ConstraintLayout>(R.id.routeRootView).findViewById<TextView>(i)
                textView.setOnClickListenerWithoutEffect {
                    if (answerNum.size < questionNum.size) {
                        answerNum.add(textView.text.toString().toInt())
                        checkResult(textView, object : VerificationRightListener {
                            override fun verify() {
                                if (verifyForClose) dismiss() else doAction()
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses to block image and Lottie taps. The base class returns true.
     */
    open fun clickImgCanGo(): Boolean {
        return true
    }

    /**
     * Plays the URL once with no looping. The completion listener set in showVideo then starts the
     * action.
     */
    private fun playVideo(videoUrl: String?) {
        val urlSource = UrlSource()
        urlSource.uri = videoUrl
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setLocalSource(urlSource)
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setLoop(false)
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.start()
    }

    /**
     * An empty videoUrl marks a data error: it sends two reports and closes. Otherwise it shows
     * the player without its control bar, labels the button (a default text when buttonText is
     * empty), shakes the button, and starts playback. A finished video starts the action; playback
     * errors are only logged.
     */
    private fun showVideo() {
        XLog.i("RouteDialogFragment", "showVideo videoUrl:$videoUrl")
        if (TextUtils.isEmpty(videoUrl)) {
            XLog.i("RouteDialogFragment", "后端下发videoUrl为空")
            dataError = true
            reportError("video is null")
            dismiss()
            ReportUtils.reportWithSelfServer(
                "main_process", "video_resource_rror_after_the_first_class",
                hashMapOf<String, Any>(
                    "condition" to "url is null"
                )
            )
            return
        }
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.isVisible = true
        view?.findViewById<ConstraintLayout>(R.id.sureConstraintLayout)?.isVisible = true
        // 设置是否打开底部栏
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setAddControlView(false)
        if (buttonText.isEmpty()) {
            XLog.i("RouteDialogFragment", "后端下发buttonText 为空")
            view?.findViewById<FontTextView>(R.id.sureButton)?.text = "领取福利"
        } else {
            view?.findViewById<FontTextView>(R.id.sureButton)?.text = buttonText
        }
        addAnimForBtn()
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setOnCompletionListener {
            XLog.i("RouteDialogFragment", "视频播放完成,自动跳转")
            doActionJudgeVerify()
        }
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setOnErrorListener { errorInfo ->
            XLog.e("RouteDialogFragment", "视频错误,error:" + errorInfo.msg)
        }
        playVideo(videoUrl)
    }

    /**
     * Moves the button horizontally between -3 dp and +3 dp, with 150 ms per leg, repeating
     * forever in reverse. The shake stops only through clearAnimation.
     */
    private fun addAnimForBtn() {
        val translateAnimation = TranslateAnimation(
            AutoSizeUtils.dp2px(requireContext(), -3.0f).toFloat(),
            AutoSizeUtils.dp2px(requireContext(), 3.0f).toFloat(), 0f, 0f
        )
        translateAnimation.duration = 150L
        translateAnimation.repeatCount = -1
        translateAnimation.repeatMode = Animation.REVERSE
        requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout)
            .startAnimation(translateAnimation)
    }

    /**
     * 为RecyclerView添加LayoutManager
     */
    open fun setLongImgRecyclerViewLayoutManager() {
        requireView().findViewById<RecyclerView>(R.id.dialogRecyclerView).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    }

    /**
     * imgUrl is split on commas only when it contains one. "a.png,b.png" gives 2 items, but a
     * single "a.png" leaves the list empty. Tapping the open button or any item starts the action.
     */
    private fun showLongImg() {
        longImageDataList.clear()
        if (imgUrl.contains(",")) {
            val imgUrlArray = imgUrl.split(",")
            longImageDataList.addAll(imgUrlArray)
            XLog.i("RouteDialogFragment", "长图数据个数：" + longImageDataList.size)
        } else {
            XLog.i("RouteDialogFragment", "长图数据不符合要求")
        }
        requireView().findViewById<ImageView>(R.id.dialogLongOpenBtn).isVisible = true
        requireView().findViewById<RecyclerView>(R.id.dialogRecyclerView).isVisible = true
        //调用RecyclerView格式化方法
        setLongImgRecyclerViewLayoutManager()

        // A new empty decoration is added each time this runs. It changes no offsets or drawing.
        requireView().findViewById<RecyclerView>(R.id.dialogRecyclerView)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {})
        requireView().findViewById<RecyclerView>(R.id.dialogRecyclerView).adapter =
            dialogLongAdapter
        dialogLongAdapter.setDatas(longImageDataList)

        requireView().findViewById<ImageView>(R.id.dialogLongOpenBtn).setOnClickListenerWithEffect {
            doActionJudgeVerify()
        }
        dialogLongAdapter.setOnItemClickListener(object : DialogLongAdapter.OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int) {
                doActionJudgeVerify()
            }
        })
    }

    /**
     * An empty imgUrl marks a data error and closes the popup. Otherwise Glide loads the bitmap
     * into dialogImg, and the close button visibility is set again whether the load succeeds,
     * fails or is cleared.
     */
    private fun showImg() {
        XLog.i("RouteDialogFragment", "showImg imgUrl:$imgUrl")
        if (imgUrl.isEmpty()) {
            XLog.i("RouteDialogFragment", "后端下发imgUrl 为空")
            dataError = true
            reportError("imageUrl is null")
            dismiss()
            return
        }
        view?.findViewById<ImageView>(R.id.dialogImg)?.isVisible = true
        Glide.with(requireActivity()).asBitmap().load(imgUrl).into(object :
            CustomViewTarget<ImageView, Bitmap>(requireView().findViewById(R.id.dialogImg)) {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                setCloseImg()
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                setCloseImg()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                ReportConstants.report("exper_course_popup_success")
                this@RouteDialogFragment.view?.findViewById<ImageView>(R.id.dialogImg)?.setImageBitmap(resource)
                setCloseImg()
            }
        })
    }

    private fun setCloseImg() {
        if (doActionImmediately) {
            view?.findViewById<ImageView>(R.id.closeImgBtn)?.isGone = true
            return
        }
        when (canClose) {
            1 -> {
                view?.findViewById<ImageView>(R.id.closeImgBtn)?.isVisible = true
            }
            2 -> {
                view?.findViewById<ImageView>(R.id.closeImgBtn)?.isGone = true
            }
        }
    }

    /**
     * A Lottie URL is loaded from the network and loops forever, and a download failure reports
     * and closes. Without a URL, imgUrl is drawn into the same view through Glide;
     * LottieAnimationView is an ImageView. When both are empty, it is a data error.
     */
    private fun showLottie() {
        requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).isVisible = true
        if (needLottieFullScreen) {
            // The resize runs in a coroutine tied to the lifecycle, so it waits until the fragment
            // is at least created.
            lifecycleScope.launchWhenCreated {
                val layoutParams = requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).layoutParams
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).layoutParams = layoutParams
            }
        }
        if (lottieUrl.isNotEmpty()) {
            XLog.i("RouteDialogFragment", "后端下发lottieUrl不为空")
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)
                .setAnimationFromUrl(lottieUrl)
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)
                .setFailureListener {
                    XLog.i("RouteDialogFragment", "lottieUrl 下载失败")
                    reportError("lottie download error")
                    dismiss()
                }
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).apply {
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
            }
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)
                .playAnimOnViewWithoutSystemScaleValue(requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView))
        } else {
            XLog.i("RouteDialogFragment", "后端下发lottieUrl为空")
            if (imgUrl.isEmpty()) {
                XLog.i("RouteDialogFragment", "后端下发lottieUrl为空 同时imgUrl为空")
                dataError = true
                reportError("lottie url is null and image url is null")
                dismiss()
            } else {
                XLog.i("RouteDialogFragment", "后端下发lottieUrl为空 同时imgUrl不空")
                Glide.with(requireActivity()).load(imgUrl)
                    .into(requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView))
            }
        }
    }

    /**
     * Voice needs both the global dialogVoiceSwitch and a non-empty voiceUrl. The check runs on
     * the UI thread and is skipped if the activity is finishing or destroyed.
     */
    private fun playVoice() {
        requireActivity().runOnUiThread {
            if (requireActivity().isDestroyed || requireActivity().isFinishing) {
                return@runOnUiThread
            }
            if (AppConfig.instance.dialogVoiceSwitch && voiceUrl.isNotEmpty()) {
                MediaUtil.playMp3(voiceUrl, 2)
            }
        }
    }

    /**
     * Runs the target chosen by `to`, then on every path fires the middle-click callback, reports
     * the click to the server and as an event, and dismisses. A failed route check dismisses
     * early, but the reports still follow.
     */
    private fun doAction() {
        XLog.i("RouteDialogFragment", "doAction is called")
        action = 2
        // to: 0 just dismisses, 1 is an in-app route, 2 a mini program, 3 an H5 page, 4 a
        // channel check.
        when (to) {
            0 -> {
                XLog.i("RouteDialogFragment", "TO_DEFAULT")
                dismiss()
            }
            1 -> {
                XLog.i("RouteDialogFragment", "TO_APP route:$route")
                // An in-app route must be non-empty and start with "/". A popup carrying
                // courseInfo opens the course through the activity bean; any other popup navigates
                // the route with entranceMode.
                if (verifyParams(route) && route.startsWith("/")) {
                    if (activityBean?.courseInfo != null) {
                        XLog.i("RouteDialogFragment", "activityBean.courseInfo != null")
                        RouteDistributor.instance.goToActivityCourse(route, activityBean, "")
                    } else {
                        XLog.i("RouteDialogFragment", "activityBean.courseInfo == null")
                        RouteDistributor.instance.navigateRoute(route, entranceMode)
                    }
                } else {
                    XLog.i("RouteDialogFragment", "TO_APP route 为空")
                    dismiss()
                }
            }
            3 -> {
                XLog.i("RouteDialogFragment", "TO_APP_H5 link:$url")
                if (verifyParams(url)) {
                    RouteDistributor.instance.navigateUrl(url.h5CommonParamsAppended())
                } else {
                    XLog.i("RouteDialogFragment", "TO_APP_H5 url 为空")
                    dismiss()
                }
            }
            2 -> {
                XLog.i("RouteDialogFragment", "TO_WX route:$route")
                if (verifyParams(route)) {
                    RouteDistributor.instance.goToWxMiniApp(route, miniEnv, miniAppKey, requireActivity())
                } else {
                    dismiss()
                }
            }
            4 -> {
                RouteDistributor.instance.isChannelValid()
                dismiss()
            }
        }
        btnOnClickListener?.onMiddleClick(null)
        ReportContentModel().apply {
            entranceMode = this@RouteDialogFragment.entranceMode
        }.let {
            mViewModel.reportRouteDialogClick(it)
                .ioToMain().subscribe({}, {
                    it.printStackTrace()
                }, {})
        }
        EventReporter.report("click_pop_up_window", hashMapOf("entrance_mode" to entranceMode))
        dismiss()
    }

    /**
     * 给h5添加基础参数
     */
    private fun String.h5CommonParamsAppended(): String {
        val builder = StringBuilder(this)
        if (!this.contains("?")) {
            builder.append("?")
        }
        if (!builder.contains("appfrom=")) {
            var entranceMode = appFrom
            if (entranceMode == null) {
                entranceMode = this@RouteDialogFragment.entranceMode
            }
            if (builder.endsWith("?")) {
                builder.append("appfrom=$entranceMode")
            } else {
                builder.append("&appfrom=$entranceMode")
            }
        }

        //并转化埋点
        if (!TextUtils.isEmpty(payWebPageSource)) {
            builder.append("&paywebpagesource=").append(payWebPageSource)
        }

        if (!builder.contains("appVerint")) {
            if (builder.endsWith("?")) {
                builder.append("appVerint=").append(CommonParams.appVerint)
            } else {
                builder.append("&appVerint=").append(CommonParams.appVerint)
            }
        }

        return builder.toString()
    }

    /**
     * True for any non-null, non-empty string. A string of only spaces passes.
     */
    private fun verifyParams(p: String?): Boolean {
        return !(p == null || p.isEmpty())
    }

    /**
     * Releases the video player and stops the Lottie animation. The voice player is released only
     * when a voice URL existed and the type was not 5. When the host is RouteActivity, the
     * activity finishes together with the dialog.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        XLog.i("RouteDialogFragment", "onDestroyView")
        view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.onDestroy()
        view?.findViewById<LottieAnimationView>(R.id.dialogLottieView)?.cancelAnimation()
        if (voiceUrl.isNotEmpty() && mediaType != 5) {
            MediaUtil.releasePlayer()
        }
        if (requireActivity() is RouteActivity) {
            requireActivity().finish()
        }
    }

    /**
     * The player receives stop and resume only while it is visible, that is, only in the video
     * branch.
     */
    override fun onStop() {
        super.onStop()
        XLog.i("RouteDialogFragment", "onStop")
        if (view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.isVisible == true) {
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.onStop()
        }
    }

    override fun onResume() {
        super.onResume()
        XLog.i("RouteDialogFragment", "onResume")
        if (view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.isVisible == true) {
            view?.findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.onResume()
        }
    }

    /**
     * 首次学习报告
     */
    private fun showCertificate() {
        ReportConstants.report("pop_up_one_prize")

        requireView().findViewById<ConstraintLayout>(R.id.certificatesRootView).isVisible = true
        requireView().findViewById<FontTextView>(R.id.nameTextView).text =
            AuthManager.instance.userInfo?.nickName

        //今天时间日期
        val date: String = getDate()
        requireView().findViewById<FontTextView>(R.id.dateTextView).text = date
        requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).text = hasFinishExpNum.toString()
        requireView().findViewById<FontTextView>(R.id.nameTextView).post {
            XLog.i(
                "RouteDialogFragment",
                "bgTopImageView2:" + requireView().findViewById<ImageView>(R.id.bgTopImageView).width + "  " + requireView().findViewById<ImageView>(R.id.bgTopImageView).height
            )
            val nameLayoutParams = requireView().findViewById<FontTextView>(R.id.nameTextView).layoutParams as ConstraintLayout.LayoutParams
            nameLayoutParams.rightMargin =
                ((requireView().findViewById<ImageView>(R.id.bgTopImageView).width) * 0.50638297872340425).toInt()
            requireView().findViewById<FontTextView>(R.id.nameTextView).layoutParams = nameLayoutParams
            val dateLayoutParams = requireView().findViewById<FontTextView>(R.id.dateTextView).layoutParams as ConstraintLayout.LayoutParams
            dateLayoutParams.rightMargin =
                ((requireView().findViewById<ImageView>(R.id.bgTopImageView).width) * 0.1276595744680851).toInt()
            requireView().findViewById<FontTextView>(R.id.dateTextView).layoutParams = dateLayoutParams
            val finishedLayoutParams = requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).layoutParams as ConstraintLayout.LayoutParams
            finishedLayoutParams.rightMargin =
                ((requireView().findViewById<ImageView>(R.id.bgTopImageView).width) * 0.34042553191489361).toInt()
            requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).layoutParams = finishedLayoutParams
        }
        requireView().findViewById<ImageView>(R.id.leftImageView).setOnClickListenerWithEffect {
            ReportConstants.report("one_prize_pop_up_click_continue")
            EventBus.getDefault().post(JumpToSecondCourseEvent())
            dismiss()
        }
        //点击保存到到系统相册
        requireView().findViewById<ImageView>(R.id.selectRightImageView).setOnClickListenerWithEffect {
            // Storage access (READ_MEDIA_IMAGES from API 33, WRITE_EXTERNAL_STORAGE before) must
            // be granted to save. Otherwise the storage permission dialog is shown.
            PermissionUtils.permission(
                if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES" else "android.permission.WRITE_EXTERNAL_STORAGE"
            ).callback(object : PermissionUtils.SingleCallback {
                override fun callback(
                    isAllGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>,
                    denied: MutableList<String>
                ) {
                    if (isAllGranted) {
                        saveImageToSdcard()
                        dismiss()
                    } else {
                        showPermissionDialog("storage_permission")
                    }
                }
            }).request()
            ReportConstants.report("one_prize_pop_up_click_save")
        }
    }

    /**
     * 权限提示弹窗
     */
    private fun showPermissionDialog(style: String) {
        val dialog =
            ARouter.getInstance().build("/commonui/CommonStyleDialogFragment").withString("style", style)
                .navigation(requireActivity()) as CommonStyleDialogFragment
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onMiddleClick(view: View?) {
                dialog.dismiss()
            }
        }
        val manager = requireActivity().supportFragmentManager
        dialog.show(manager, "CommonStyleDialogFragment")
    }

    /**
     * Draws the certificate into a bitmap and inserts it into the system gallery through
     * MediaStore, with a title taken from the current time. The DCIM path is built for the log
     * line.
     */
    private fun saveImageToSdcard() {
        //获取Bitmap
        val bitmap: Bitmap = getScanPicture()
        val saveDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/Camera")
        val file = File(saveDir, "毛豆爱古诗_" + System.currentTimeMillis() + ".jpg")
        XLog.i("RouteDialogFragment", "file:" + file.absolutePath + " saveDir:" + saveDir.absolutePath)
        //通过ContentProvider插入系统相册
        MediaStore.Images.Media.insertImage(requireActivity().contentResolver, bitmap, "毛豆爱古诗_" + System.currentTimeMillis() + ".jpg", "")
        ReportConstants.report("one_prize_pop_up_save_success")
        showToastOnTop("奖状保存成功～")
    }

    /**
     * Builds "year.MM.dd". Calendar.MONTH is zero-based, hence the +1, and a single-digit month or
     * day gets a leading zero, so month 3 becomes "03".
     */
    private fun getDate(): String {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        var dataStr: String = ""
        dataStr += calendar.get(Calendar.YEAR).toString()
        dataStr += "."
        val month = calendar.get(Calendar.MONTH) + 1
        val monthStr = if (month < 10) "0$month" else "$month"
        dataStr += monthStr
        dataStr += "."
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dayStr = if (day < 10) "0$day" else "" + "$day"
        dataStr += dayStr
        return dataStr
    }

    /**
     * 获取图片
     *
     * @return scanBitamp
     */
    private fun getScanPicture(): Bitmap {
        //获取scanView的宽和高
        val width = requireView().findViewById<ConstraintLayout>(R.id.certificatesConstraintLayout)
            .width
        val height = requireView().findViewById<ConstraintLayout>(R.id.certificatesConstraintLayout)
            .height
        //创建一个bitmap
        val contentBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(contentBitmap)
        requireView().findViewById<ConstraintLayout>(R.id.certificatesConstraintLayout)
            .draw(canvas)    //将childView内容绘制在当前canvas上
        return contentBitmap
    }

    /**
     * 生成验证题
     */
    private fun generateQuestions() {
        questionNum.clear()
        val random = Random()
        val set = HashSet<Int>()
        do {
            set.add(random.nextInt(9) + 1)
        } while (set.size != 3)

        questionNum.addAll(set)
        //显示问题
        view?.findViewById<FontTextView>(R.id.questionTextView)?.text =
            "${numMap[questionNum[0]]}${numMap[questionNum[1]]}${numMap[questionNum[2]]}"
    }

    /**
     * 校验结果
     */
    private fun checkResult(view: TextView, listener: VerificationRightListener?) {
        var isSame = true
        for (index in 0 until answerNum.size) {
            if (questionNum[index] != answerNum[index]) {
                isSame = false
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B04F21))
                view.setBackgroundResource(R.drawable.verification_number_error_bg_poem)
                break
            } else {
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FEF9F4))
                view.setBackgroundResource(R.drawable.verification_number_right_bg_poem)
            }
        }
        // A wrong answer shakes containerLayout and calls reset only after the shake ends. Until
        // then, answerNum keeps its mismatched entry, and no correct prefix can be completed.
        if (!isSame) {
            //错误
            val containerView = requireView().findViewById<FrameLayout>(R.id.containerLayout)
            AnimUtil.startLeftAndRightShake(containerView, listener = object : TransferAnimListener {
                override fun onAnimStart() {}

                override fun onAnimEnd() {
                    reset()
                }
            })
        } else {
            // Both lists are cleared before the listener runs, so a later check starts empty. A
            // correct partial answer just waits for more taps.
            if (questionNum.size == answerNum.size) {
                //验证成功
                XLog.i("RouteDialogFragment", "验证成功")
                answerNum.clear()
                questionNum.clear()
                listener?.verify()
            }
        }
    }

    /**
     * The entry mode is prefixed to the condition, so mode "home" with "video is null" reports
     * "home_video is null".
     */
    private fun reportError(condition: String) {
        val params = hashMapOf<String, Any>()
        params["condition"] = entranceMode + "_" + condition
        ReportConstants.report("window_closed_abnormally", ReportConstants.buildParams(params))
    }

    /**
     * Starts a fresh attempt: it clears the answers, draws a new question, and restores all nine
     * buttons to the neutral background and text colour.
     */
    private fun reset() {
        answerNum.clear()
        generateQuestions()
        for (i in viewIdList) {
            view?.findViewById<TextView>(i)?.setBackgroundResource(R.drawable.verification_number_bg_poem)
            view?.findViewById<TextView>(i)
                ?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_B04F21
                    )
                )
        }
    }

    /**
     * Tells the base dialog to use full-screen mode.
     */
    override fun needFullScreen(): Boolean {
        return true
    }
}
