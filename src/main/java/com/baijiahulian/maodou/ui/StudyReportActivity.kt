/*
 * Runs the end-of-lesson study report flow, choosing a path from the "from" intent extra. A launch
 * from SessionActivity asks the view model for the learn report and may play a preview video and
 * then a looping parent video on playViewPreview; any other launch shows the report directly. The
 * video, back-button and non-session paths end in goToStudyReportWeb. That method either opens the
 * experience-class pop-up once, when the report response asked for it, or starts
 * StudyReportWebViewActivity and finishes this activity. The network callback, player listeners,
 * EventBus subscriber and onResume share several boolean flags. Because of this, the web page
 * opens only after the pop-up is dismissed and the activity resumes. Coupon and unlock dialogs are
 * chained through one-shot Runnable fields gated by an atomic counter.
 */
package com.baijiahulian.maodou.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.IPlayer
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.aliyun.player.source.UrlSource
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.CouponInfo
import com.baijiahulian.maodou.data.vo.ReportCanBuy
import com.baijiahulian.maodou.data.vo.ReportCanBuyInfo
import com.baijiahulian.maodou.dialog.CouponDialogFragment
import com.baijiahulian.maodou.dialog.NoticeStudyReportDismissEvent
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.ShowDialogEvent
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.VideoPlayUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_study_report.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own click listener; commonBack is the only view routed through onClick.
 */
class StudyReportActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {
    /**
     * Set when the coupon dialog is created; on dismiss it moves on to showUnlockFormalClass and
     * fires the coupon request.
     */
    private var couponDialogFragmentDismissListener: DialogFragmentDismissListener? = null
    /**
     * Set when the unlock dialog is shown; on dismiss it runs the showCouponDialog Runnable if
     * that step is still pending.
     */
    private var unlockDialogFragmentDismissListener: DialogFragmentDismissListener? = null

    /**
     * True once a video has completed in playVideo, or when a non-session launch skips video.
     * While it is true, onResume does not resume the player after a restart. playParentVideo
     * resets it to false.
     */
    private var mPlayFinished = false
    /**
     * 播放视频次数
     */
    private var playTimes = 0
    private var couponDialog: CouponDialogFragment? = null
    private var couponInfo: CouponInfo? = null
    /**
     * Only the value 1 makes showUnlockFormalClass open the unlock-course dialog; any other value
     * skips straight to the showCouponDialog step.
     */
    private var unlockFormalClassType: Int = 0
    /**
     * Set in onRestart and cleared at the end of every onResume. As a result, only a resume that
     * follows a stop and restart resumes the player.
     */
    private var hasRestart = false
    /**
     * Holds the purchase entries that getBuyInfoByBuyId searches by type; while it is null, every
     * lookup returns an empty ReportCanBuy.
     */
    private var canBuyInfo: ReportCanBuyInfo? = null
    /**
     * Set when the learn report response asks for a pop-up. goToStudyReportWeb consumes it once,
     * showing the pop-up instead of the web page.
     */
    private var isNeedPopWindow = false
    /**
     * Becomes true one main-thread task after the pop-up is launched. It is one of three
     * conditions onResume checks before opening the web page.
     */
    private var flagShowExperienceClassFinishDialog = false
    /**
     * True only after a learn report response with code "0".
     */
    private var hasLearnReportApiCalled = false
    private var activityId = 0
    /**
     * Passed to the web page as course_first_id. It stays 0 when the response has no value or when
     * no request was made.
     */
    private var firstFinishedCourseId = 0
    private var loadErrorCommonDialog: CommonDialog? = null
    /**
     * Set by the NoticeStudyReportDismissEvent subscriber when the pop-up closes.
     */
    private var isExperienceClassFinishDialogDismissed = false
    /**
     * Pop-up content taken from the report response, handed to the route dialog or RouteActivity
     * as a Serializable.
     */
    private var commonPopWindow: CommonPopWindow? = null

    /**
     * 预告视频是否播完
     */
    private var previewVideoHasPlayed = false
    /**
     * True when there is no parent video URL, or once a completion in playVideo is counted as the
     * parent video's.
     */
    private var parentVideoHasPlayed = false

    /**
     * Direct playback URL, used when Vod is off or there is no Aliyun video id.
     */
    private var mVideoUrl: String? = ""
    private var previewVideoID: String? = ""
    private val mHandler = Handler()
    /**
     * Counts calls to checkBothLoaded. The coupon flow starts only when the count reaches exactly
     * 2, so this counter can trigger it once at most.
     */
    private val canShowCouponDialog = AtomicInteger(0)
    private var courseName: String = ""
    /**
     * Reused for URL playback in initPlayer; playVideo builds its own UrlSource instead.
     */
    private val urlSource = UrlSource()
    /**
     * One-shot step whose only effect is clearing itself. The null-safe run calls in
     * showUnlockFormalClass therefore act at most once.
     */
    private var showCouponDialog: Runnable? = Runnable {
        showCouponDialog = null
    }
    /**
     * One-shot trigger for the coupon flow: it runs showCouponDialogFragment and then clears
     * itself, so a later run call does nothing.
     */
    private var showLearnTips: Runnable? = Runnable {
        showCouponDialogFragment()
        showLearnTips = null
    }

    companion object {
        private const val TAG = "StudyReportActivity"
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_study_report
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.debug(TAG, "onCreate")
        // Registering before initData lets NoticeStudyReportDismissEvent reach this activity.
        // initData then reads the intent extras and either starts the report request or shows the
        // report directly.
        EventBus.getDefault().register(this)
        initData()
        playBgMusic(false)
        initListener()
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_the_learning_report_page")
    }

    override fun onStart() {
        super.onStart()
        XLog.debug(TAG, "onStart")
    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect(this)
    }

    /**
     * Network retry override: it shows loading again and repeats the whole report request,
     * including initPlayer on success.
     */
    override fun onNetworkRetry() {
        XLog.debug(TAG, "onNetworkRetry() called")
        mStatusLayoutManager?.showLoading()
        requestLearnReport()
    }

    /**
     * Toggles the full-screen Lottie loader. Each time it is shown, the animation is loaded again
     * from the images folder and lottie_loading.json; hiding it cancels the animation.
     */
    private fun showLoadingView(isShow: Boolean, tipResId: Int = R.string.loading_text) {
        if (isShow) {
            loadingCl.isVisible = true
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            this@StudyReportActivity.loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.isVisible = false
            loadingAv.cancelAnimation()
        }
    }

    /**
     * 显示错误的dialog
     */
    private fun showErrorDialog4() {
        XLog.debug(TAG, "showErrorDialog() called")
        // Builds the dialog on the first playback error and reuses it afterwards; a later error
        // re-shows it only if it is not already visible. The cancel button is labelled retry and
        // retries playback. The confirm button is labelled exit; it releases the MediaUtil player
        // and finishes.
        if (loadErrorCommonDialog == null) {
            loadErrorCommonDialog = CommonDialog.Builder(this@StudyReportActivity)
                    .setTitle(getString(R.string.load_error))
                    .setMessage(getString(R.string.works_upload_tips))
                    .setCancelText(getString(R.string.common_retry))
                    .setConfirmText(getString(R.string.exit))
                    .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            playViewPreview.reTry()
                        }
                    })
                    .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                            MediaUtil.releasePlayer()
                            finish()
                        }
                    })
                    .build()
            loadErrorCommonDialog?.show()
        } else {
            if (!loadErrorCommonDialog?.isShowing!!) {
                loadErrorCommonDialog?.show()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        XLog.debug(TAG, "onRestart")
        hasRestart = true
    }

    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume")
        // Resumes the video only after a restart, and only while the current video has not
        // finished. A plain pause and resume skips this because hasRestart is false.
        if (hasRestart && !mPlayFinished) {
            playViewPreview.onResume()
        }
        hasRestart = false
        XLog.debug(
            TAG, "onResume hasLearnReportApiCalled:${hasLearnReportApiCalled} " +
                "flagShowExperienceClassFinishDialog:${flagShowExperienceClassFinishDialog} " +
                "isExperienceClassFinishDialogDismissed:$isExperienceClassFinishDialogDismissed"
        )
        // All three are needed: the report request succeeded, the pop-up was launched, and its
        // dismiss event arrived. isNeedPopWindow was cleared when the pop-up opened, so
        // goToStudyReportWeb now opens the web page and finishes.
        if (hasLearnReportApiCalled && flagShowExperienceClassFinishDialog && isExperienceClassFinishDialogDismissed) {
            goToStudyReportWeb()
        }
    }

    /**
     * Only records that the study report pop-up was dismissed; the navigation itself happens on
     * the next onResume.
     */
    @Subscribe
    fun onEvent(event: NoticeStudyReportDismissEvent) {
        XLog.debug(TAG, "onEvent is called")
        isExperienceClassFinishDialogDismissed = true
    }

    override fun onPause() {
        super.onPause()
        XLog.debug(TAG, "onPause")
        // Releases the MediaUtil player on every pause. playViewPreview is handled separately: it
        // is only stopped in onStop and destroyed in onDestroy.
        MediaUtil.releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        XLog.debug(TAG, "onStop")
        playViewPreview.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        XLog.debug(TAG, "onDestroy")
        releasePlayer()
        studyReportWebView.destroy()
        // Drops any pending posts on mHandler so nothing queued on it runs after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun releasePlayer() {
        playViewPreview.onDestroy()
    }

    private fun initData() {
        // Defaults to 0 when the extra is missing; forwarded to the web page as activity_id.
        activityId = intent.getIntExtra("activity_id", 0)
        XLog.debug(TAG, "activityId:${activityId}")
        initPreviewData()
        // Only a launch from SessionActivity goes through the network report and video flow; any
        // other source shows the report directly.
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            requestLearnReport()
        } else {
            showLearnReport()
        }
    }

    private fun showExperienceClassFinishDialog() {
        XLog.debug(TAG, "showExperienceClassFinishDialog is called")
        // On API 26 exactly, the pop-up is shown only if commonPopWindow is non-null. On every
        // other version, RouteActivity is started with first_class set and the route extra, which
        // may be null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            commonPopWindow?.let {
                // Android 8.0 上以DialogFragment形式弹出
                (ARouter.getInstance().build("/dialog/routeDialog")
                        .withSerializable("can_buy_bean", CommonRouteDialogBean.CONVERTER.convert(it) as Serializable)
                        .navigation(this) as DialogFragment).show(supportFragmentManager, "commonDialogFragment")
            }
        } else {
            ARouter.getInstance().build("/ui/RouteActivity")
                    .withBoolean("first_class", true)
                    .withSerializable("route", commonPopWindow as Serializable?).navigation()
        }

        // Set in a posted task, so the flag becomes true only after the current main-thread work
        // finishes; onResume reads it together with the dismiss flag.
        rootView.post {
            flagShowExperienceClassFinishDialog = true
        }
    }

    /**
     * 请求学习报告接口,根据结果决定弹窗或显示学习报告
     */
    private fun requestLearnReport() {
        mStatusLayoutManager?.showLoading()
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "learning_report_request_pop_up")
        mViewModel.learnReport(CourseManager.instance.courseId, AuthManager.instance.userId).ioToMain()
            .subscribe({
                // If the network error page is still showing from an earlier failure, it switches
                // back to content before the result is handled.
                if (mStatusLayoutManager?.isNetworkErrorShowing()!!) {
                    mStatusLayoutManager!!.hideNetworkError()
                    mStatusLayoutManager!!.showContent()
                }
                // Code "0" means success. A pop-up needs both isNeedPop true and a non-null w; for
                // example, isNeedPop true with w null still goes to showLearnReport. initPlayer
                // runs in both cases, so video playback starts even while a pop-up is pending.
                if (it.code == "0") {
                    val data = it.data
                    XLog.debug(TAG, "接口回调成功 isNeedPop:${data?.isNeedPop} transport:${it.w}")
                    hasLearnReportApiCalled = true
                    firstFinishedCourseId = data?.firstFinishedCourseId ?: 0
                    if (data?.isNeedPop == true && it.w != null) {
                        ReportUtils.reportWithSelfServer("second_course_finish_popup", "learning_report_return_pop_up")
                        isNeedPopWindow = true
                        commonPopWindow = it.w
                    } else {
                        showLearnReport()
                    }
                    initPlayer()
                } else {
                    mStatusLayoutManager?.showNetworkError()
                    logNetworkErrorPage()
                }
            }, {
                // On request failure it shows the retry page and reports the error message, or the
                // text null when there is none, as both condition and response.
                it.printStackTrace()
                XLog.debug(TAG, "learnReport() error $it")
                mStatusLayoutManager?.showNetworkError()
                val key = "course"
                val value = Constants.magicStoneNumber
                val key2 = "condition"
                val value2 = it.message ?: "null"
                val key3 = "respone"
                val value3 = it.message ?: "null"
                ReportUtils.reportWithSelfServer("main_process", "learnReport_interface_failed", hashMapOf(key to value, key2 to value2, key3 to value3))
                logNetworkErrorPage()
            }).addTo(compositeDisposable)
    }

    private fun logNetworkErrorPage() {
        // Reports that the network error page was shown, tagged with the course title and a fixed
        // condition text.
        ReportConstants.report("enter_network_error_page", ReportConstants.toParams(hashMapOf(
            "course" to Constants.courseTitleWithOutCourseId,
            "condition" to "学习报告"
        )))
    }

    private fun initPreviewData() {
        // Takes the part of courseTitleForReport before the first underscore and appends the
        // session name extra. For example, title A_B with session S gives AS. A title with no
        // underscore is kept whole.
        courseName = Constants.courseTitleForReport.substringBefore("_") + intent?.getStringExtra("course_session_name")
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            previewVideoID = intent.getStringExtra("key_video_ali_yun_id")
            mVideoUrl = intent.getStringExtra("key_video_url")
            XLog.debug(TAG, "initPreviewData previewVideoID: $previewVideoID")
            XLog.debug(TAG, "initPreviewData mVideoUrl: $mVideoUrl")
            XLog.debug(TAG, "initPreviewData parentBuyVideoUrl: ${Constants.parentBuyVideoUrl}")
            XLog.debug(TAG, "initPreviewData parentVideoUrl: ${Constants.parentVideoUrl}")
            // The player area is shown if any source exists: an Aliyun video id, a direct URL or a
            // parent video URL.
            if (!TextUtils.isEmpty(previewVideoID) || Constants.parentVideoUrl.isNotEmpty() || !TextUtils.isEmpty(mVideoUrl)) {
                playViewPreview.visibility = View.VISIBLE
                playviewbg.visibility = View.VISIBLE
            }
            // A missing source counts as already played, so the completion logic in playVideo does
            // not wait for it.
            previewVideoHasPlayed = TextUtils.isEmpty(previewVideoID)
            parentVideoHasPlayed = Constants.parentVideoUrl.isEmpty()
        }
    }

    private fun initPlayer() {
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            // With no preview source at all, the preview is marked played. The flow then goes to
            // the parent video if one exists, otherwise straight to the report.
            if (TextUtils.isEmpty(previewVideoID) && TextUtils.isEmpty(mVideoUrl)) {
                XLog.debug(TAG, "没有预告视频")
                previewVideoHasPlayed = true
                if (Constants.parentVideoUrl.isEmpty()) {
                    XLog.debug(TAG, "没有预告视频 ,也没有视频家长会")
                    showCoupon()
                } else {
                    XLog.debug(TAG, "没有预告视频 ,有视频家长会")
                    playParentVideo()
                }
            } else {
                XLog.debug(TAG, "有预告视频")
                // Vod with a play auth is used only when the config flag is 1 and a video id
                // exists. Otherwise the direct URL is played, and a null or empty URL leaves the
                // player without a source.
                if (ConfigManager.instance.getVodFlag() == 1 && !TextUtils.isEmpty(previewVideoID)) {
                    XLog.debug(TAG, "vodFlag == 1 同时aliVideoId 不为空， Vod 启用")
                    getAuthFromNet()
                } else {
                    XLog.debug(TAG, "Vod 不启用")
                    val url = mVideoUrl
                    XLog.debug(TAG, "url 播放:$url")
                    url?.apply {
                        if (isNullOrEmpty().not()) {
                            urlSource.uri = url
                            playViewPreview?.setLocalSource(urlSource)
                            playViewPreview?.visibility = View.VISIBLE
                            playViewPreview?.setAutoPlay(true)
                            playViewPreview?.setShowLockBtn(false)
                            playViewPreview?.backButton?.visibility = View.GONE
                        }
                    }
                }
                setPlayerListeners()//Vod和url播放同时生效
                // The player's own back button goes through onBackPressed, which skips the video
                // while the player is visible.
                playViewPreview?.backButton?.setOnClickListenerWithEffect {
                    onBackPressed()
                }
            }
        }
    }

    private fun getAuthFromNet() {
        // previewVideoID is non-empty here because initPlayer checks it before calling. On
        // success, the play auth and the id form the VidAuth given to the player. A non-zero code
        // shows the server code and message in the tip view. A request failure shows code 400 with
        // a network error text.
        mViewModel.getVodAuth(this@StudyReportActivity.previewVideoID!!).ioToMain().subscribe({ vodResponse ->
            if (vodResponse.code == "0") {//成功
                val authBean = vodResponse.data as AuthBean
                XLog.debug(TAG, "auth:${authBean.playAuth}")
                val vidAuth = VideoPlayUtils.createVidAuth(previewVideoID!!, authBean.playAuth)
                playViewPreview?.setAutoPlay(true)
                playViewPreview?.setAuthInfo(vidAuth)
                playViewPreview?.visibility = View.VISIBLE
                playViewPreview?.setShowLockBtn(false)
            } else {
                showLoadingView(false)
                playViewPreview?.showErrorTipView(vodResponse.code, null, vodResponse.msg)
            }
        }) {
            XLog.debug(TAG, "接口失败,播放url")
            showLoadingView(false)
            playViewPreview?.showErrorTipView("400", null, "网络错误")
        }.addTo(compositeDisposable)
    }

    private fun setPlayerListeners() {
        playViewPreview?.apply {
            // On prepared, it hides the loader, switches to automatic bitrate and locks the
            // screen. On completion, it destroys the player, hides it and continues to
            // goToStudyReportWeb.
            setOnPlayStateChangedListener {
                if (it == IPlayer.prepared) {
                    XLog.debug(TAG, "IPlayer.prepared")
                    showLoadingView(false)
                    selectAutoBitrateTrack()
                    lockScreen(true)
                }
                if (it == IPlayer.completion) {
                    XLog.debug(TAG, "IPlayer.completion")
                    onDestroy()
                    hidePlayer()
                    goToStudyReportWeb()
                }
            }
            setOnErrorListener {
                showLoadingView(false)
            }
            setOnTipClickListener(object : TipsView.OnTipClickListener {
                override fun onStopPlay() {
                    XLog.debug(TAG, "onStopPlay")
                }

                // Retry from the tip view re-prepares the source and then starts playback.
                override fun onRetryPlay(errorCode: String) {
                    XLog.debug(TAG, "onRetryPlay:$errorCode")
                    playViewPreview?.reTry()
                    playViewPreview?.start()
                }

                override fun onRefreshSts() {
                    XLog.debug(TAG, "onRefreshSts:")
                }

                override fun onReplay() {
                    XLog.debug(TAG, "onReplay:")
                }

                override fun onContinuePlay() {
                    XLog.debug(TAG, "onContinuePlay:")
                }

                override fun onWait() {
                    XLog.debug(TAG, "onWait:")
                }

                override fun onExit() {
                    XLog.debug(TAG, "onExit:")
                }
            })
            // Buffering start and end toggle the loading overlay; the end also makes the player
            // visible again.
            setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
                override fun onLoadingEnd() {
                    XLog.debug(TAG, "onLoadingEnd")
                    showLoadingView(false)
                    playViewPreview?.visibility = View.VISIBLE
                }

                override fun onLoadingBegin() {
                    XLog.debug(TAG, "onLoadingBegin")
                    showLoadingView(true)
                }

                override fun onLoadingProgress(p0: Int, p1: Float) {
                    XLog.debug(TAG, "onLoadingProgress---p0:$p0 +    p1:$p1")
                }
            })
        }
    }

    private fun showCoupon() {
        // Shows no coupon itself: it hides the player and continues to the report, or to the
        // pop-up if one is pending.
        XLog.debug(TAG, "showCoupon --> called")
        hidePlayer()
        goToStudyReportWeb()
    }

    private fun hidePlayer() {
        XLog.debug(TAG, "hidePlayer")
        playviewbg.visibility = View.GONE
        playViewPreview.visibility = View.GONE
    }

    private fun playVideo(url: String) {
        XLog.debug(TAG, "播放url:$url")
        // Plays the URL with a fresh UrlSource and its own state listener. An error opens the
        // retry or exit dialog, and a completion records which video finished.
        val source = UrlSource()
        source.uri = url
        playViewPreview.setLocalSource(source)
        playViewPreview.setOnPlayStateChangedListener {
            if (it == IPlayer.error) {
                XLog.error(TAG, "onPlayerError error:")
                showErrorDialog4()
            } else if (it == IPlayer.completion) {
                mPlayFinished = true
                playTimes++
                XLog.debug(TAG, "onPlayerStateChanged mPlayFinished: ")
                // The finished URL is compared with previewVideoID; any mismatch counts the
                // completion as the parent video's.
                if (url == previewVideoID) {
                    XLog.debug(TAG, "onPlayerStateChanged previewVideoUrl: $url")
                    previewVideoHasPlayed = true
                } else {
                    XLog.debug(TAG, "onPlayerStateChanged url: $url")
                    parentVideoHasPlayed = true
                }
                // Once the preview is done, it continues to the report if the parent video is also
                // done, or starts the parent video otherwise. For example, with no preview id and
                // a parent URL, previewVideoHasPlayed starts true. The parent completion then sets
                // parentVideoHasPlayed, and showCoupon runs.
                if (previewVideoHasPlayed) {
                    XLog.debug(TAG, "onPlayerStateChanged: $parentVideoHasPlayed")
                    if (parentVideoHasPlayed) {
                        XLog.debug(TAG, "onPlayerStateChanged: parentVideoHasPlayed finish")
                        showCoupon()
                    } else {
                        XLog.debug(
                            TAG,
                            "onPlayerStateChanged: parentVideoStartPlay"
                        )
                        playParentVideo()
                    }
                }

            }
        }
    }

    private fun playParentVideo() {
        // Does nothing when parentVideoUrl is empty. Otherwise it plays that URL looping and
        // without controls, shows startFormalClass and re-applies the shared listeners. It also
        // clears mPlayFinished so that a restart resumes it.
        if (!TextUtils.isEmpty(Constants.parentVideoUrl)) {
            playVideo(Constants.parentVideoUrl)
            playViewPreview?.setUseController(false)
            startFormalClass.visibility = View.VISIBLE
            playViewPreview?.setLoop(true)
            playViewPreview?.setShowLockBtn(false)
            setPlayerListeners()
            mPlayFinished = false
        }
    }

    private fun checkBothLoaded() {
        // Only the call that moves the counter from 1 to 2 runs the coupon flow. The first
        // showLearnReport call leaves it at 1 and does nothing; the second triggers showLearnTips.
        // Later calls reach 3 or more and are ignored.
        if (canShowCouponDialog.incrementAndGet() == 2) {
            showLearnTips?.run()
        }
    }

    override fun onBackPressed() {
        XLog.debug(TAG, "onBackPressed ${playViewPreview.visibility}")
        // While the player is visible, back skips the video and opens the report. Otherwise the
        // activity finishes, unless the coupon dialog is showing; in that case back does nothing
        // here.
        if (playViewPreview.visibility == View.VISIBLE) {
            hidePlayer()
            playViewPreview.onDestroy()
            goToStudyReportWeb()
        } else if (!couponDialogShowing()) {
            finish()
        }
    }

    /**
     * 有未使用的优惠券时弹出优惠券弹窗,否则显示解锁正式课
     */
    private fun showCouponDialogFragment() {
        // Runs only for session launches. Missing coupon info or a buyState of 1 goes straight to
        // the unlock step. Otherwise the coupon dialog shows the money amount. When it is
        // dismissed, it moves to the unlock step and sends the coupon request, whose result is
        // ignored apart from printing errors.
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            couponInfo?.apply {
                if (this.buyState == 1) {
                    showUnlockFormalClass()
                } else {
                    val couponPrice = couponInfo?.money.toString()
                    couponDialog = ARouter.getInstance().build("/dialog/CouponDialogFragment")
                            .withString("arg_param_money", couponPrice.toString())
                            .navigation(this@StudyReportActivity) as CouponDialogFragment
                    couponDialogFragmentDismissListener = object : DialogFragmentDismissListener {
                        override fun onDismiss(dialogId: Int, dialog: DialogInterface) {
                            showUnlockFormalClass()
                            mViewModel.coupon(AuthManager.instance.userId).ioToMain().subscribe({
                            }, {
                                it.printStackTrace()
                            }).addTo(compositeDisposable)
                        }
                    }
                    couponDialog?.setOnDismissListener(couponDialogFragmentDismissListener)
                    couponDialog?.show(supportFragmentManager, "CouponDialogFragment")
                }
            } ?: showUnlockFormalClass()
        }
    }

    private fun showUnlockFormalClass() {
        XLog.debug(TAG, "showUnlockFormalClass: $unlockFormalClassType")
        // Type 1 shows the unlock-course dialog filled from the purchase entry of type 1; the
        // showCouponDialog step runs when that dialog is dismissed. Other types run that step
        // immediately.
        if (unlockFormalClassType == 1) {
            unlockDialogFragmentDismissListener = object : DialogFragmentDismissListener {
                override fun onDismiss(dialogId: Int, dialog: DialogInterface) {
                    showCouponDialog?.run()
                }
            }
            XLog.debug(TAG, "showUnlockFormalClass 111:")

            getBuyInfoByBuyId(1).apply {
                (ARouter.getInstance().build("/dialog/UnlockCourseDialogFragment")
                        .withString("course_buy_url", this.buyUrl)
                        .withString("course_buy_bg_url", this.buyBgUrl)
                        .withString("course_buy_btn", this.buyBtn)
                        .withString("course_buy_FROM", this@StudyReportActivity.javaClass.simpleName)
                        .navigation(this@StudyReportActivity) as BaseDialogFragment<BaseViewModel>).apply {
                    setOnDismissListener(unlockDialogFragmentDismissListener)
                    show(supportFragmentManager, "UnlockDialogFragment")
                }
            }
        } else {
            XLog.debug(TAG, "showUnlockFormalClass 000: ")
            showCouponDialog?.run()
        }
    }

    private fun getBuyInfoByBuyId(id: Int): ReportCanBuy {
        // Returns the first entry whose type matches. A null info, a null list or no match yields
        // a new empty ReportCanBuy, so the result is never null.
        canBuyInfo?.canBuyList?.forEach {
            if (it.type == id) return it
        }
        return ReportCanBuy()
    }

    private fun couponDialogShowing(): Boolean {
        // Any exception while reading the dialog is printed and treated as not showing.
        try {
            couponDialog?.dialog?.apply {
                if (isShowing) return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onClick(view: View?) {
        if (view == commonBack) {
            onBackPressed()
        }
    }

    private fun showLearnReport() {
        // Always asks the home screen to refresh and counts toward checkBothLoaded. Session
        // launches also post a ShowDialogEvent with type 2 and the course id. Launches from the
        // love-poem or course activities skip the video and open the report at once.
        EventBus.getDefault().post(RefreshHomeEvent())
        XLog.debug(TAG, "showLearnReport: ")
        XLog.debug(TAG, "从哪里跳入--->${intent.getStringExtra("from")}")
        checkBothLoaded()
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            EventBus.getDefault().post(ShowDialogEvent(2, CourseManager.instance.courseId))
        }
        if (MaodouLovePoemCourseActivity::class.java.simpleName == intent.getStringExtra("from") ||
            CourseActivity::class.java.simpleName == intent.getStringExtra("from")) {
            mPlayFinished = true
            hidePlayer()
            goToStudyReportWeb()
        }
    }

    private fun goToStudyReportWeb() {
        XLog.debug(TAG, "goToStudyReportWeb is called isNeedPopWindow:${isNeedPopWindow}")
        // A pending pop-up takes priority and is consumed here, so the next call opens the web
        // page instead.
        if (isNeedPopWindow) {
            showExperienceClassFinishDialog()
            isNeedPopWindow = false
        } else {
            // Forwards the report context, with course_progress defaulting to 100 and
            // course_is_exp to false when the intent lacks them. This activity finishes right
            // after starting the web page.
            ARouter.getInstance().build("/ui/StudyReportWebViewActivity")
                .withString("course_session_name",courseName)
                .withString("from",intent.getStringExtra("from"))
                .withInt("activity_id",activityId)
                .withInt("course_progress",intent.getIntExtra("course_progress",100))
                .withBoolean("course_is_exp",intent.getBooleanExtra("course_is_exp",false))
                .withInt("course_first_id",firstFinishedCourseId)
                .navigation(this)
            finish()
        }
    }
}
