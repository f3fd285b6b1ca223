/*
 * Runs the study-report step after a lesson. The "from" extra decides the path: launches from the
 * two course activities open the report web page at once, while SessionActivity launches, or
 * launches that ask to create a report, first request the learn report. A SessionActivity launch
 * may then play a preview video and a parent video in playViewPreview. Completion callbacks and
 * the played flags move the flow on to goToStudyReportWeb. That method opens the report activity
 * and finishes, unless a popup from the response is pending. In that case a later onResume, after
 * NoticeStudyReportDismissEvent arrives, calls it again.
 */
package com.baijiahulian.maodou.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.aliyun.player.source.UrlSource
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.ApiResponse
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.CouponInfo
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.ReportCanBuy
import com.baijiahulian.maodou.data.vo.ReportCanBuyInfo
import com.baijiahulian.maodou.dialog.CouponDialogFragment
import com.baijiahulian.maodou.dialog.NoticeStudyReportDismissEvent
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.ShowDialogEvent
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.VideoPlayUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import io.reactivex.functions.Consumer as f_2
import kotlinx.android.synthetic.main.activity_study_report_mao_dou_love_poem.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Reads these intent extras: "from", "activity_id", "need_create_studyreport" and
 * "course_session_name". SessionActivity launches also supply "key_video_ali_yun_id" and
 * "key_video_url".
 */
class MaodouLovePoemStudyReportActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {
    companion object {
        private const val TAG = "MaodouLovePoemStudyReportActivity"
    }

    /**
     * Incremented each time a video started through playVideo completes.
     */
    private var playTimes = 0

    /**
     * showCouponDialog opens the coupon dialog only when this is non-null and its buyState is not
     * 1. Otherwise it goes straight to showUnlockFormalClass.
     */
    private var canBuyInfo: CouponInfo? = null
    private var couponDialog: CouponDialogFragment? = null
    private var couponDialogFragmentDismissListener: DialogFragmentDismissListener? = null
    private var unlockDialogFragmentDismissListener: DialogFragmentDismissListener? = null
    override fun getLayout(): Int {
        return R.layout.activity_study_report_mao_dou_love_poem
    }
    /**
     * Only the value 1 makes showUnlockFormalClass open the unlock dialog. Any other value just
     * runs unlockDismissCallback.
     */
    private var unlockType = 0

    /**
     * Set when a video completes or when showLearnReport skips the player. While it is false,
     * onResume after a restart resumes playViewPreview. playParentVideo resets it to false.
     */
    private var playFinished = false
    private var courseBuyInfo: ReportCanBuyInfo? = null
    /**
     * Set by a learn-report response that asks for the popup. goToStudyReportWeb consumes it once,
     * showing the popup and clearing the flag instead of navigating.
     */
    private var isNeedPopWindow = false //家长验证弹窗

    /**
     * Set one main-thread turn after the popup is launched. onResume needs it, together with
     * hasLearnReportApiCalled and the dismiss flag, before it navigates to the report.
     */
    private var flagShowExperienceClassFinishDialog = false //是否已经展示了体验课完成的dialog

    /**
     * True once a learn-report response with code "0" has arrived.
     */
    private var hasLearnReportApiCalled = false

    /**
     * activityId comes from the intent and defaults to 0. firstFinishedCourseId comes from the
     * report data and is 0 when absent. Both are forwarded to the report web activity.
     */
    private var activityId = 0
    private var firstFinishedCourseId = 0

    /**
     * When true, the report is requested from the server even if the screen was not opened from
     * SessionActivity.
     */
    private var needCreateStudyReport = false

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Built on the first playback error and reused for every later one.
     */
    private var loadErrorCommonDialog : CommonDialog? = null

    /**
     * Set by onEvent when the popup-dismiss event arrives, and read by onResume.
     */
    private var isExperienceClassFinishDialogDismissed : Boolean = false

    /**
     * Popup description taken from the learn-report response. showExperienceClassFinishDialog
     * dereferences it with !!, so it must be set whenever isNeedPopWindow is true;
     * requestLearnReport sets both together.
     */
    private var commonPopWindow : CommonPopWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.i(TAG, "onCreate")
        // Needed for onEvent to receive the popup-dismiss event; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        initData()
        playBgMusic(false)
        initListener()

        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_the_learning_report_page")
    }

    override fun onStart() {
        super.onStart()
        XLog.i(TAG, "onStart")
    }

    private fun initListener() {
        commonBack?.apply {
            setOnClickListenerWithEffect(this@MaodouLovePoemStudyReportActivity)
        }
    }

    /**
     * The tip text defaults to the loading string. Hiding the view also calls loadingAv.cancelAnimation().
     */
    private fun showLoadingView(isShow: Boolean, @StringRes tipResId: Int = R.string.loading_text) {
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            // The assets folder is set before the animation so the Lottie file can load its images
            // from assets/images.
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Creates one retry-or-exit dialog for playback errors. Later calls reuse it and show it only
     * if it is not already showing, so repeated errors never stack dialogs.
     */
    private fun showErrorDialog2() {
        XLog.i(TAG, "showErrorDialog() called")
        if (loadErrorCommonDialog == null) {
            loadErrorCommonDialog = CommonDialog.Builder(this)
                    .setTitle(getString(R.string.load_error))
                    .setMessage(getString(R.string.works_upload_tips))
                    .setCancelText(getString(R.string.common_retry))
                    .setConfirmText(getString(R.string.exit))
                    .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            // Retry asks the same player view to reload its current source.
                            playViewPreview?.reTry()
                        }
                    })
                    .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            // Exit releases the MediaUtil player before closing the screen.
                            MediaUtil.releasePlayer()
                            finish()
                        }
                    })
                    .build()
            loadErrorCommonDialog?.show()
        } else {
            if (loadErrorCommonDialog?.isShowing == false) {
                loadErrorCommonDialog?.show()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        XLog.i(TAG, "onRestart")
        // Lets onResume tell a return from the background apart from the first resume after
        // onCreate.
        hasRestart = true
    }

    private var hasRestart = false
    override fun onResume() {
        super.onResume()
        XLog.i(TAG, "onResume")
        // Playback resumes only after onRestart, and only while no video has completed.
        if (hasRestart) {
            if (!playFinished) {
                playViewPreview?.onResume()
            }
        }
        // Cleared here so a later resume without a restart does not resume the player again.
        hasRestart = false
        XLog.i(TAG, "onResume hasLearnReportApiCalled:$hasLearnReportApiCalled flagShowExperienceClassFinishDialog:$flagShowExperienceClassFinishDialog isExperienceClassFinishDialogDismissed:$isExperienceClassFinishDialogDismissed")
        // Second half of the popup flow. Once the report API has answered, the popup has been
        // launched and its dismiss event has arrived, goToStudyReportWeb runs. isNeedPopWindow was
        // cleared when the popup opened, so this call opens the web report and finishes.
        if (hasLearnReportApiCalled && flagShowExperienceClassFinishDialog) {
            if (isExperienceClassFinishDialogDismissed) {
                goToStudyReportWeb()
            }
        }
    }

    /**
     * Uses EventBus's default posting thread mode, so the flag is set on whichever thread posts
     * the event.
     */
    @Subscribe
    fun onEvent(event : NoticeStudyReportDismissEvent) {
        XLog.i(TAG, "onEvent is called")
        isExperienceClassFinishDialogDismissed = true
    }

    override fun onPause() {
        super.onPause()
        XLog.i(TAG, "onPause")
        // Releases the MediaUtil player each time the screen leaves the foreground.
        MediaUtil.releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        XLog.i(TAG, "onStop")
        playViewPreview?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        XLog.i(TAG, "onDestroy")
        releasePlayer()
        studyReportWebView.destroy()
        // Drops anything still queued on handler so nothing runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    private fun releasePlayer() {
        playViewPreview?.onDestroy()
    }

    private fun initData() {
        activityId = intent.getIntExtra("activity_id", 0)
        needCreateStudyReport = intent.getBooleanExtra("need_create_studyreport", false)
        XLog.i(TAG, "activityId:$activityId")
        // Runs before the branch below so the video sources and courseName are ready for
        // initPlayer and goToStudyReportWeb.
        initPreviewData() //预告回放

        // Example: "from" set to CourseActivity with need_create_studyreport false skips the
        // request. showLearnReport then opens the web report at once.
        if (!(SessionActivity::class.java.simpleName == intent.getStringExtra("from")) &&
                !needCreateStudyReport
        ) {
            showLearnReport()
        } else {
            requestLearnReport() //请求学习报告
        }
    }

    /**
     * 显示体验课完成dialog
     */
    private fun showExperienceClassFinishDialog() {
        XLog.i(TAG, "showExperienceClassFinishDialog is called")
        // Only on API 26 exactly is the popup shown as a dialog fragment over this activity. On
        // every other level it is opened as RouteActivity with the popup passed as "route".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // This check only logs; the dialog is shown either way.
            if(commonPopWindow?.orientation == 1){
                XLog.i(TAG, "竖版不能出现家长验证选项")
            }
            (ARouter.getInstance().build("/dialog/routeDialog").withSerializable("can_buy_bean", CommonRouteDialogBean.CONVERTER.convert(commonPopWindow!!)).navigation(this) as DialogFragment)
                .show(supportFragmentManager, "commonDialogFragment")
        } else {
            ARouter.getInstance().build("/ui/RouteActivity").withBoolean("first_class", true).withSerializable("route", commonPopWindow).navigation()
        }

        // The flag is set on a later main-thread turn, so onResume can see it only after this call
        // has returned.
        rootView.post {
            flagShowExperienceClassFinishDialog = true
        }
    }

    /**
     * 请求学习报告页
     */
    private fun requestLearnReport() {
        // The success callback hides this loading state only if it is still showing.
        mStatusLayoutManager?.showLoading()
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "learning_report_request_pop_up")
        // Requests the report for the current course and user, subscribed on IO and observed on
        // main.
        mViewModel.learnReport(CourseManager.instance.courseId, AuthManager.instance.userId).ioToMain()
        .subscribe(
                f_2 { result : ApiResponse<LearnReport> ->
                    if (mStatusLayoutManager?.isLoadingShowing()!!) {
                        mStatusLayoutManager?.hideLoading()
                        mStatusLayoutManager?.showContent()
                    }
                    // Only code "0" counts as success. Any other code shows the network-error
                    // layout, whose retry leads to onNetworkRetry.
                    if (result.code == "0") {
                        XLog.i(TAG, "接口回调成功 isNeedPop:${result.data?.isNeedPop} transport:${result.w}")
                        hasLearnReportApiCalled = true
                        firstFinishedCourseId = result.data?.firstFinishedCourseId?:0
                        // A popup is scheduled only when the data asks for it and the response
                        // carries a popup description. The popup itself is shown later, by the
                        // first goToStudyReportWeb call.
                        if ((result.data?.isNeedPop == true) && (result.w != null)) {
                            ReportUtils.reportWithSelfServer("second_course_finish_popup", "learning_report_return_pop_up")
                            isNeedPopWindow = true
                            this.commonPopWindow = result.w
                            EventBus.getDefault().post(RefreshHomeEvent())
                        } else if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
                            showLearnReport()
                        }
                        // The argument is true when no popup was scheduled. It matters only for
                        // launches not from SessionActivity, where it decides whether
                        // showLearnReport runs.
                        initPlayer((result.data?.isNeedPop != true) || (result.w == null))
                        // Records state 2 for the current course in the shared home-screen map.
                        HomePoemActivity.courseStateMap.put(CourseManager.instance.courseId, 2)
                    } else {
                        mStatusLayoutManager?.showNetworkError()
                        reportErrorNet()
                    }
                },
                f_2 { throwable: Throwable ->
                    throwable.printStackTrace()
                    XLog.i(TAG, "learnReport() error $throwable")
                    mStatusLayoutManager?.showNetworkError()
                    ReportConstants.reportBlockMonitor(
                            Constants.magicStoneNumber.toString(), "", "", 0,
                            "", "", "", "学习报告生成异常", ""
                    )
                    reportErrorNet()
                }
        ).apply {
            compositeDisposable.add(this)
        }
    }

    private fun reportErrorNet() {
        val properties: MutableMap<String, String> = HashMap()
        properties["course"] = Constants.courseTitleWithOutCourseId
        properties["condition"] = "学习报告"
        ReportConstants.report("enter_network_error_page",
                ReportConstants.createJSONObject(properties))
    }

    /**
     * Called from the status layout's retry. It shows loading again and repeats the whole request.
     */
    override fun onNetworkRetry() {
        XLog.i(TAG, "onNetworkRetry() called")
        mStatusLayoutManager?.showLoading()
        requestLearnReport()
    }

    /**
     * Each flag starts true when its video source is empty, so a missing video counts as already
     * played. playVideo's completion handler uses both flags to pick the next step.
     */
    private var previewVideoHasPlayed = false
    private var parentVideoHasPlayed = false

    private var videoUrl: String? = "" //视频地址

    private var previewVideoID: String? = ""

    private val handler = Handler()

    /**
     * Counts showLearnReport calls. The coupon callback fires only when the count reaches exactly
     * 2.
     */
    private val canShowCouponDialog = AtomicInteger(0)

    private var courseName = ""
    /**
     * Reused as the source for url-based preview playback in initPlayer.
     */
    private var urlSource = UrlSource()

    private fun initPreviewData() {
        // Example: a title "Poem_12" with session name "Spring" gives "PoemSpring".
        // substringBefore keeps only the part before the first underscore, or the whole title when
        // there is none.
        courseName = Constants.courseTitleForReport.substringBefore("_") + intent?.getStringExtra("course_session_name")
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            previewVideoID = intent.getStringExtra("key_video_ali_yun_id")
            videoUrl = intent.getStringExtra("key_video_url")
            XLog.i(TAG, "initPreviewData previewVideoID: $previewVideoID")
            XLog.i(TAG, "initPreviewData mVideoUrl: $videoUrl")
            XLog.i(TAG, "initPreviewData parentBuyVideoUrl: " + Constants.parentBuyVideoUrl)
            XLog.i(TAG, "initPreviewData parentVideoUrl: " + Constants.parentVideoUrl)
            // The player views become visible if any of the three sources is present. Otherwise
            // they keep their layout visibility.
            if (!TextUtils.isEmpty(previewVideoID) || Constants.parentVideoUrl.isNotEmpty() || !TextUtils.isEmpty(videoUrl)) {
                playViewPreview?.visibility = View.VISIBLE
                playviewbg.visibility = View.VISIBLE
            }
            previewVideoHasPlayed = TextUtils.isEmpty(previewVideoID)
            parentVideoHasPlayed = Constants.parentVideoUrl.isEmpty()
        }
    }

    private fun initPlayer(isNeedPlayVideo : Boolean) {
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            // No preview path: an empty id and url mark the preview as played. An empty
            // parentVideoUrl then goes straight to showCoupon; otherwise the parent video plays.
            if (TextUtils.isEmpty(previewVideoID) && TextUtils.isEmpty(videoUrl)) {
                XLog.i(TAG, "没有预告视频")
                previewVideoHasPlayed = true
                if (Constants.parentVideoUrl.isEmpty()) {
                    XLog.i(TAG, "没有预告视频 ,也没有视频家长会")
                    showCoupon()
                } else {
                    XLog.i(TAG, "没有预告视频 ,有视频家长会")
                    playParentVideo()
                }
            } else { //有预告视频
                XLog.i(TAG, "有预告视频")
                // The VOD path needs both config flag 1 and a non-empty video id. Otherwise the
                // plain url is tried, and when that is empty no source is set.
                if (ConfigManager.instance.getVodFlag() == 1 && (!TextUtils.isEmpty(previewVideoID))) { //vod 启用
                    XLog.i(TAG, "vodFlag == 1 同时aliVideoId 不为空， Vod 启用")
                    getAuthFromNet() // 通过阿里云播放策略播放
                } else {
                    XLog.i(TAG, "Vod 不启用")
                    val localVideoUrl = videoUrl
                    XLog.i(TAG, "url 播放:$localVideoUrl")
                    if (!TextUtils.isEmpty(localVideoUrl)) {
                        urlSource.uri = localVideoUrl
                        playViewPreview?.setLocalSource(urlSource)
                        playViewPreview?.visibility = View.VISIBLE
                        playViewPreview?.setAutoPlay(true)
                        playViewPreview?.setShowLockBtn(false)
                        val backButton = playViewPreview?.backButton
                        backButton?.visibility = View.GONE
                    }
                }
                // Registered on both preview paths, so completion of the preview leads to
                // goToStudyReportWeb.
                addTipListenerForPlay()
                // The player's own back button goes through onBackPressed, which skips the video
                // and moves on to the report.
                playViewPreview?.backButton?.setOnClickListenerWithEffect {
                    onBackPressed()
                }
            }
        } else {
            // Not from SessionActivity: no video plays, and the report opens only when no popup
            // was scheduled.
            if(isNeedPlayVideo) {
                showLearnReport()
            }
        }
    }

    //通过阿里播放策略播放
    private fun getAuthFromNet() {
        // Reached only with a non-empty previewVideoID, which initPlayer checks before calling.
        mViewModel.getVodAuth(previewVideoID!!).ioToMain()
        .subscribe(f_2 { vodEntity: VodResponse ->
            if ("0" == vodEntity.code) {
                // The response data is cast to AuthBean, so a different type would throw inside
                // the success consumer.
                val authBean = vodEntity.data as AuthBean
                XLog.i(TAG, "auth:" + authBean.playAuth)
                val videoPlayAuth = VideoPlayUtils.createVidAuth(previewVideoID!!, authBean.playAuth)
                playViewPreview?.setAutoPlay(true)
                playViewPreview?.setAuthInfo(videoPlayAuth)
                playViewPreview?.visibility = View.VISIBLE
                playViewPreview?.setShowLockBtn(false) // 设置是否显示锁屏按钮
            } else {
                showLoadingView(false)
                playViewPreview?.showErrorTipView(vodEntity.code, null, vodEntity.msg)
            }
        }, f_2 { _: Throwable ->
            XLog.i(TAG, "接口失败,播放url")
            showLoadingView(false)
            playViewPreview?.showErrorTipView("400", null, "网络错误")
        }).apply { compositeDisposable.add(this) }
    }

    //设置播放回调
    private fun addTipListenerForPlay() {
        // prepared hides the loading overlay, picks the automatic bitrate and locks the screen.
        // completion destroys the player and moves on to goToStudyReportWeb, which shows the
        // pending popup or opens the report.
        playViewPreview?.setOnPlayStateChangedListener { playState ->
            //在此处理播放相关的回调。
            if (playState == IPlayer.prepared) {
                XLog.i(TAG, "IPlayer.prepared")
                showLoadingView(false)
                playViewPreview?.selectAutoBitrateTrack()
                playViewPreview?.lockScreen(true)
            }
            if (playState == IPlayer.completion) {
                XLog.i(TAG, "IPlayer.completion")
                playViewPreview?.onDestroy()
                hidePlayer()
                goToStudyReportWeb()
            }
        }
        // Any player error only hides the loading overlay; the tip view handles the retry.
        playViewPreview?.setOnErrorListener { _ ->
            //出现错误
            showLoadingView(false)
        }
        playViewPreview?.setOnTipClickListener(object : TipsView.OnTipClickListener {
            override fun onStopPlay() {
                XLog.i(TAG, "onStopPlay")
            }

            // Retry reloads the current source and starts playback again.
            override fun onRetryPlay(errorCode: String) {
                XLog.i(TAG, "onRetryPlay:$errorCode")
                playViewPreview?.reTry()
                playViewPreview?.start()
            }

            override fun onRefreshSts() {
                XLog.i(TAG, "onRefreshSts:")
            }

            override fun onReplay() {
                XLog.i(TAG, "onReplay:")
            }

            override fun onContinuePlay() {
                XLog.i(TAG, "onContinuePlay:")
            }

            override fun onWait() {
                XLog.i(TAG, "onWait:")
            }

            override fun onExit() {
                XLog.i(TAG, "onExit:")
            }
        })
        //监听播放器加载中状态。
        playViewPreview?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingEnd() {
                XLog.i(TAG, "onLoadingEnd")
                showLoadingView(false)
                playViewPreview?.visibility = View.VISIBLE
            }

            override fun onLoadingBegin() {
                XLog.i(TAG, "onLoadingBegin")
                showLoadingView(true)
            }

            override fun onLoadingProgress(progress: Int, speed: Float) {
                XLog.i(TAG, "onLoadingProgress---p0:$progress +    p1:$speed")
            }
        })
    }

    /**
     * Hides the player and continues to goToStudyReportWeb. The coupon dialog itself is opened by
     * showCouponCallback, not here.
     */
    private fun showCoupon() {
        XLog.i(TAG, "showCoupon --> called")
        hidePlayer()
        goToStudyReportWeb()
    }

    /**
     * 关闭播放器
     */
    private fun hidePlayer() {
        XLog.i(TAG, "hidePlayer")
        playviewbg.visibility = View.GONE
        playViewPreview?.visibility = View.GONE
    }

    /**
     * Plays url and installs a state listener that decides what follows completion. Example: the
     * preview is absent, so previewVideoHasPlayed is true, and the parent url plays. At completion
     * the url differs from previewVideoID, so parentVideoHasPlayed becomes true, both flags are
     * true, and showCoupon opens the report.
     */
    private fun playVideo(url: String) {
        XLog.i(TAG, "播放url:$url")
        UrlSource().run {
            uri = url
            playViewPreview?.setLocalSource(this)
        }
        playViewPreview?.setOnPlayStateChangedListener(object : AliyunVodPlayerView.OnPlayStateChangedListener {
            override fun onPlayStateChanged(newStatus: Int) {
                if (newStatus == IPlayer.error) {
                    XLog.e(TAG, "onPlayerError error:")
                    // Playback errors go to the shared retry-or-exit dialog.
                    showErrorDialog2()
                } else if (newStatus == IPlayer.completion) {
                    playFinished = true
                    playTimes++
                    XLog.i(TAG, "onPlayerStateChanged mPlayFinished: ")
                    // The url is compared with previewVideoID. Any other url marks the parent
                    // video as played.
                    if (url == previewVideoID) {
                        XLog.i(TAG, "onPlayerStateChanged previewVideoUrl: $url")
                        previewVideoHasPlayed = true
                    } else {
                        XLog.i(TAG, "onPlayerStateChanged url: $url")
                        parentVideoHasPlayed = true
                    }
                    if (previewVideoHasPlayed) { //预告 回放播放完
                        XLog.i(TAG, "onPlayerStateChanged: $parentVideoHasPlayed")
                        if (parentVideoHasPlayed) { // 家长回放 播放完
                            XLog.i(TAG, "onPlayerStateChanged: parentVideoHasPlayed finish")
                            showCoupon()
                        } else { //家长回放 未开始播放
                            XLog.i(TAG, "onPlayerStateChanged: parentVideoStartPlay")
                            playParentVideo()
                        }
                    }
                }
            }
        })
    }

    private fun playParentVideo() {
        // Does nothing when parentVideoUrl is empty.
        if (!TextUtils.isEmpty(Constants.parentVideoUrl)) {
            addTipListenerForPlay()
            playVideo(Constants.parentVideoUrl)
            // The parent video plays looped and without controls, and startFormalClass becomes
            // visible.
            playViewPreview?.setUseController(false)
            startFormalClass.visibility = View.VISIBLE
            playViewPreview?.setLoop(true)
            playViewPreview?.setShowLockBtn(false) // 设置是否显示锁屏按钮
            // Reset so that onResume after a restart resumes this video.
            playFinished = false
        }
    }

    /**
     * Dismiss callback for the unlock step. It only clears itself, so it has an effect at most
     * once.
     */
    private var unlockDismissCallback : Runnable? = Runnable {
        unlockDismissCallback = null
    }
    /**
     * Opens the coupon flow once. Nulling itself turns any later run through tryRunCouponCallback
     * into a no-op.
     */
    private var showCouponCallback : Runnable? = Runnable {
        showCouponDialog()
        showCouponCallback = null
    }

    private fun tryRunCouponCallback() {
        // Example: the first showLearnReport makes the count 1 and nothing happens. The second
        // makes it 2 and the coupon flow runs. A third makes it 3 and is skipped.
        if(canShowCouponDialog.incrementAndGet() == 2) {
            showCouponCallback?.run()
        }
    }

    override fun onBackPressed() {
        XLog.i(TAG, "onBackPressed ${playViewPreview?.visibility}")
        // While the player is visible, back skips the video. The player is destroyed and the flow
        // moves to the report or the pending popup.
        if (playViewPreview?.visibility == View.VISIBLE) {
            hidePlayer()
            playViewPreview?.onDestroy()
            goToStudyReportWeb()
        } else {
            // Otherwise back finishes the screen, except while the coupon dialog is showing.
            if (!isCouponDialogShowing) {
                finish()
            }
        }
    }

    /**
     * 弹出优惠券框
     */
    private fun showCouponDialog() {
        // Only screens opened from SessionActivity show the coupon or unlock dialogs.
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            // buyState 1 skips the coupon dialog. Otherwise the money value is passed to the
            // dialog as a string.
            if (null != canBuyInfo && canBuyInfo?.buyState != 1) {
                couponDialog = ARouter.getInstance().build("/dialog/CouponDialogFragment").withString("arg_param_money", canBuyInfo?.money.toString()).navigation(this) as CouponDialogFragment
                couponDialogFragmentDismissListener = object : DialogFragmentDismissListener {
                    override fun onDismiss(which: Int, dialog: DialogInterface) {
                        // After the coupon dialog closes, the unlock step follows and the coupon
                        // request is sent. The request's result and errors are only logged.
                        showUnlockFormalClass()
                        mViewModel.coupon(AuthManager.instance.userId).ioToMain()
                        .subscribe(f_2<Any?> { result ->
                            XLog.i(TAG, "coupon: $result")
                        }, f_2<Throwable> { throwable ->
                            XLog.i(TAG, "coupon error: $throwable")
                        }).apply {
                            compositeDisposable.add(this)
                        }
                    }
                }
                couponDialog?.setOnDismissListener(couponDialogFragmentDismissListener)
                couponDialog?.show(supportFragmentManager, "CouponDialogFragment")
            } else {
                showUnlockFormalClass()
            }
        }
    }

    /**
     * 弹解锁视频
     */
    private fun showUnlockFormalClass() {
        XLog.i(TAG, "showUnlockFormalClass: $unlockType")
        // Only unlockType 1 shows the unlock dialog, filled from the canBuyList entry of type 1.
        // Its dismiss runs unlockDismissCallback.
        if (unlockType == 1) {
            unlockDialogFragmentDismissListener = object : DialogFragmentDismissListener {
                override fun onDismiss(which: Int, dialog: DialogInterface) {
                    unlockDismissCallback?.run()
                }
            }
            XLog.i(TAG, "showUnlockFormalClass 111:")
            val reportCanBuy = getCourseBuyInfo(1)
            (ARouter.getInstance().build("/dialog/UnlockCourseDialogFragment")
                    .withString("course_buy_url", reportCanBuy.buyUrl)
                    .withString("course_buy_bg_url", reportCanBuy.buyBgUrl)
                    .withString("course_buy_btn", reportCanBuy.buyBtn)
                    .withString("course_buy_FROM", javaClass.simpleName)
                    .navigation(this) as BaseDialogFragment<*>).apply {
                setOnDismissListener(unlockDialogFragmentDismissListener)
                show(supportFragmentManager, "UnlockDialogFragment")
            }
        } else {
            XLog.i(TAG, "showUnlockFormalClass 000: ")
            unlockDismissCallback?.run()
        }
    }

    /**
     * 获取价格
     */
    private fun getCourseBuyInfo(type: Int): ReportCanBuy {
        // Returns the first entry whose type matches. With no info, no list or no match, it
        // returns a fresh ReportCanBuy, whose fields then fill the unlock dialog's extras.
        courseBuyInfo?.canBuyList?.let { temps ->
            for (`val` in temps) {
                if (`val`.type == type) {
                    return `val`
                }
            }
        }
        return ReportCanBuy()
    }

    /**
     * 判断优惠券Dialog是否展示
     */
    private val isCouponDialogShowing: Boolean
        get() {
            // Any exception while reading the dialog is printed and counts as not showing, so back
            // then finishes the screen.
            try {
                val dialog = couponDialog?.dialog
                if (dialog != null && dialog.isShowing) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    override fun onClick(v: View?) {
        when (v) {
            commonBack -> onBackPressed()
        }
    }

    private fun showLearnReport() {
        // Asks the home screen to refresh before anything else.
        EventBus.getDefault().post(RefreshHomeEvent())
        XLog.i(TAG, "showLearnReport: ")
        XLog.i(TAG, "从哪里跳入--->" + intent.getStringExtra("from"))
        // Counts this call toward the coupon flow, which opens on the second call.
        tryRunCouponCallback()
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            // Posts ShowDialogEvent with 2 and the current course id for SessionActivity launches.
            EventBus.getDefault().post(ShowDialogEvent(2, CourseManager.instance.courseId))
        }
        // Launches from either course activity skip all video and go straight to the report.
        // Setting playFinished stops onResume from resuming the player.
        if (MaodouLovePoemCourseActivity::class.java.simpleName == intent.getStringExtra("from") || CourseActivity::class.java.simpleName == intent.getStringExtra("from")) {
            playFinished = true
            hidePlayer()
            goToStudyReportWeb()
        }
    }

    private fun goToStudyReportWeb() {
        XLog.i(TAG, "goToStudyReportWeb is called isNeedPopWindow:$isNeedPopWindow")
        // The first call with a pending popup shows the popup instead and clears the flag. The
        // next call, from onResume after the dismiss event, navigates.
        if(isNeedPopWindow) {
            showExperienceClassFinishDialog()
            isNeedPopWindow = false
            return
        }
        (ARouter.getInstance().build("/ui/MaodouLovePoemStudyReportWebViewActivity")
                .withString("course_session_name", courseName)
                .withString("from", intent.getStringExtra("from"))
                .withInt("activity_id", activityId)
                .withInt("course_progress", intent.getIntExtra("course_progress", 100))
                .withBoolean("course_is_exp", intent.getBooleanExtra("course_is_exp", false))
                .withInt("course_first_id", firstFinishedCourseId))
                .navigation(this)
        // Finishes right after starting the report web activity. That activity receives the
        // session name, launch source, activity id, course_progress (default 100), course_is_exp
        // (default false) and course_first_id.
        finish()
    }
}
