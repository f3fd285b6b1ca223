/*
 * Plays a time-limited preview of a course video. onCreate builds the player view, reads the
 * preview length in seconds from config and downloads a JSON course description. The download's
 * completion callback picks the first session's video and either fetches a VOD play auth or plays
 * the URL directly. Reaching player state 3 starts a main-looper countdown that ticks once per
 * second through the handler and updateTryVideoTime. At zero, endTryToSeeVideo pauses playback and
 * shows a route dialog read from MMKV; dismissing that dialog finishes the activity.
 */
package com.baijiahulian.maodou.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.alivcplayerexpand.widget.AliyunRenderView
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.lib.log.Logger2
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.VideoPlayUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_try_to_see.*
import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TryToSeeCourseVideoActivity : BaseMvvmActivity<CourseDataViewModel>() {
    companion object {
        /**
         * Each message's what field carries the seconds remaining before this tick. The activity
         * is held only weakly, so a queued tick does not keep a finished activity reachable, and
         * get() returning null just drops the tick.
         */
        class TryToSeeHandler(act: WeakReference<TryToSeeCourseVideoActivity>) :
            Handler(Looper.getMainLooper()) {
            private val weakAct = act

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A tick with what = 60 gives lastTime 59 and schedules the next tick with what =
                // 59; the tick with what = 1 gives 0 and ends the preview instead of rescheduling.
                val lastTime = msg.what - 1
                Logger2.info("TryToSeeCourseVideoActivity", "try to see last $lastTime")
                if (lastTime > 0) {
                    weakAct.get()?.updateTryVideoTime(lastTime)
                } else {
                    weakAct.get()?.endTryToSeeVideo()
                }
            }
        }
    }

    private lateinit var aliyunRenderView: AliyunRenderView //播放器
    /**
     * Built during construction, so the handler gets this activity's reference before onCreate
     * runs.
     */
    private val countDownHandler = TryToSeeHandler(WeakReference<TryToSeeCourseVideoActivity>(this@TryToSeeCourseVideoActivity))
    private var videoVid = ""
    private var videoUrl = ""
    /**
     * Remaining preview seconds. The default of 60 is replaced in onCreate by the configured
     * value, then lowered on every tick; onResume reads it to decide whether to restart playback.
     */
    private var videoDuring = 60
    /**
     * Set once when the player first reaches state 3 and never cleared.
     */
    private var tryVideoStarted = false
    override fun getViewModelFactory() = ViewModelFactoryHolder.getFactory()

    override fun getLayout() = R.layout.activity_try_to_see

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aliyunRenderView = AliyunRenderView(this@TryToSeeCourseVideoActivity)
        addSubView(aliyunRenderView)
        videoDuring = ConfigManager.instance.getTrySeeDuration()
        aliyunRenderView.setSurfaceType(AliyunRenderView.SurfaceType.SURFACE_VIEW)
        aliyunRenderView.setOnStateChangedListener { newState ->
            Logger2.info("TryToSeeCourseVideoActivity", "onStateChanged $newState")
            // start the try-to-see countdown once the player reaches state 3
            if (newState == 3) {
                tryVideoStarted = true
                showLoadingView(false)
                // The first tick carries the full duration, so the handler immediately shows
                // duration minus one. If state 3 is reported again, a new chain starts from
                // whatever videoDuring holds at that moment.
                val msg = countDownHandler.obtainMessage()
                msg.what = videoDuring
                countDownHandler.sendMessage(msg)
            }
        }
        // The config is read, changed and assigned back, because the changes take effect only
        // through the setter.
        val alivcPlayerConfig = aliyunRenderView.playerConfig
        alivcPlayerConfig.mMaxDelayTime = 1000
        alivcPlayerConfig.mPositionTimerIntervalMs = 16
        alivcPlayerConfig.mHighBufferDuration = 10
        alivcPlayerConfig.mStartBufferDuration = 10
        aliyunRenderView.playerConfig = alivcPlayerConfig
        aliyunRenderView.setAutoPlay(true)
        showLoadingView(true)
        // Work starts on the IO dispatcher. The exception handler only catches what
        // loadResourceWithJson throws while subscribing; errors inside the download stream go to
        // its own error callback.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }) {
            loadResourceWithJson()
        }
        commonBack.setOnClickListenerWithoutEffect {
            finish()
        }
    }

    private fun loadResourceWithJson() {
        // A missing extra becomes an empty URL, and the download is still attempted.
        val h5Url = intent.getStringExtra("guideCourseRecourceH5") ?: ""
        val jsonPath = filesDir.absolutePath + File.separator + "try_to_see.json"
        // Any file left from an earlier run is deleted first, so the completion callback parses
        // only the new download. A failed delete is only logged.
        try {
            val templateFile = File(jsonPath)
            if (templateFile.exists()) {
                templateFile.delete()
            }
        } catch (e: Exception) {
            Logger2.info("TryToSeeCourseVideoActivity", e.message.toString())
        }
        // Only the completion callback parses the file. A failed download prints the error,
        // hides the loading view and ends the preview.
        val disposable = DownloadUtil.downloadFile(h5Url, jsonPath).ioToMain()
            .subscribe({ }, {
                it.printStackTrace()
                showLoadingView(false)
                endTryToSeeVideo()
            }, {
                Logger2.info("TryToSeeCourseVideoActivity", "isFirstLogin 下载成功")
                //解析json加载json
                val json = FileUtils2.readText(jsonPath)
                // Only the first course of the parsed model is used.
                val courseInfo = Gson().fromJson(json, CourseModelV3::class.java).courses[0]

                if (courseInfo.sessions.isNotEmpty()) {
                    // 免费可播放视频
                    videoUrl = courseInfo.sessions[0].videoInfo.mainVideoUrl
                    videoVid = courseInfo.sessions[0].videoInfo.vodId
                    // A non-empty vod id takes the authenticated path; otherwise mainVideoUrl is
                    // played as a plain URL source.
                    if (!TextUtils.isEmpty(videoVid)) {
                        Logger2.info("TryToSeeCourseVideoActivity", "vodFlag == 1 同时 sessionVideoVodId 不为空， Vod 启用")
                        getAuthFromNet(videoVid)
                    } else {
                        Logger2.info("TryToSeeCourseVideoActivity", "Vod 不启用")
                        Logger2.info("TryToSeeCourseVideoActivity", "url 播放:$videoUrl")

                        val localSource = UrlSource()
                        localSource.uri = videoUrl
                        prepareLocalSource(localSource)
                    }
                } else {
                    Logger2.info("TryToSeeCourseVideoActivity", "session list is empty")
                    endTryToSeeVideo()
                }
            })
        disposable.addTo(compositeDisposable)
    }

    private fun getAuthFromNet(aliVideoId: String) {
        // A response code of "0" plays through VidAuth. Any other code, or a failed request, falls
        // back to videoUrl, so playback is attempted in every case.
        val disposable = mViewModel.getVodAuth(aliVideoId).ioToMain()
            .subscribe({ resp ->
                if (resp.code == "0") {
                    val authBean = resp.data as AuthBean
                    Logger2.info("TryToSeeCourseVideoActivity", "auth:${authBean.playAuth}")
                    val vidAuth = VideoPlayUtils.createVidAuth(aliVideoId, authBean.playAuth)
                    prepareAuth(vidAuth)
                } else {
                    Logger2.info("TryToSeeCourseVideoActivity", "${resp.code} ${resp.msg}")
                    val localSource = UrlSource()
                    localSource.uri = videoUrl
                    prepareLocalSource(localSource)
                }
            }, {
                Logger2.info("TryToSeeCourseVideoActivity", "接口失败,播放url")
                val localSource = UrlSource()
                localSource.uri = videoUrl
                prepareLocalSource(localSource)
            })
        disposable.addTo(compositeDisposable)
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts only once the player has started and time is
        // still left.
        if (tryVideoStarted && videoDuring > 0)
            // After a pause the video restarts from the player's position. The countdown restarts
            // only if the player reports state 3 again.
            aliyunRenderView.start()
    }

    override fun onPause() {
        super.onPause()
        // Passing null drops every pending tick, so the countdown freezes while paused and
        // videoDuring keeps the last shown value.
        countDownHandler.removeCallbacksAndMessages(null)
        aliyunRenderView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped before its resources are released.
        aliyunRenderView.stop()
        aliyunRenderView.release()
    }

    private fun addSubView(subView: View) {
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Index 0 places the player below every other child of the root layout, so the loading
        // overlay, back button and time text draw on top of it.
        tryToSeeRootLayout.addView(subView, 0, lp)
    }

    private fun prepareAuth(aliyunPlayAuth: VidAuth) {
        aliyunRenderView.setDataSource(aliyunPlayAuth)
        aliyunRenderView.prepare()
    }

    private fun prepareLocalSource(aliyunLocalSource: UrlSource) {
        Logger2.log("TryToSeeCourseVideoActivity", "artc setPlayerConfig")
        aliyunRenderView.setDataSource(aliyunLocalSource)
        aliyunRenderView.prepare()
    }

    /**
     * Stores the new remaining time first, so onResume and a later state 3 see the current value.
     */
    private fun updateTryVideoTime(lastTime: Int) {
        videoDuring = lastTime
        lifecycleScope.launch(Dispatchers.Main) {
            val content = "付费内容试看中，${lastTime}秒后试看结束"
            val spannableStr = SpannableString(content)
            val fffe4318Span =
                ForegroundColorSpan(ContextCompat.getColor(this@TryToSeeCourseVideoActivity, R.color.color_FFFF4318))
            val color33Span = ForegroundColorSpan(
                ContextCompat.getColor(this@TryToSeeCourseVideoActivity, R.color.theme_color_text_black_33)
            )
            // The fixed prefix string is 8 characters long, so indices 0 to 8 cover it. The digits
            // start at index 8; for lastTime = 45 they span 8 to 10 in the highlight color, and 10
            // to the end is the dark text color again.
            spannableStr.setSpan(
                color33Span,
                0,
                8,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableStr.setSpan(
                fffe4318Span,
                8,
                8 + lastTime.toString().length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableStr.setSpan(
                ForegroundColorSpan(color33Span.foregroundColor),
                8 + lastTime.toString().length,
                content.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tryToSeeTimeTv.text = spannableStr
            // Re-posts this value one second later; the handler subtracts one, which makes up the
            // per-second decrement.
            val msg = countDownHandler.obtainMessage()
            msg.what = lastTime
            countDownHandler.sendMessageDelayed(msg, 1000)
        }
    }

    /**
     * Pausing here, together with the countdown being unscheduled, leaves the screen on a frozen
     * frame until the dialog closes.
     */
    private fun endTryToSeeVideo() {
        aliyunRenderView.pause()
        // The key read depends on whether home_course_type is 1. If nothing is stored under that
        // key, no dialog is shown and the activity stays open with the video paused.
        val dialogBean: CommonRouteDialogBean? =
            if (MMKV.defaultMMKV().decodeInt("home_course_type") == 1) {
                MMKV.defaultMMKV()
                    .decodeParcelable(
                        "click_dialog_info",
                        CommonRouteDialogBean::class.java
                    )
            } else {
                MMKV.defaultMMKV()
                    .decodeParcelable(
                        "click_dialog_school_info",
                        CommonRouteDialogBean::class.java
                    )
            }
        dialogBean?.let {
            val dialog =
                ARouter.getInstance().build("/dialog/routeDialog")
                    .withSerializable("can_buy_bean", it as Serializable)
                    .navigation() as BaseDialogFragment<*>
            dialog.setOnDismissListener(dialogDismissListener)
            dialog.show(supportFragmentManager, "route_dialog")
        }

    }

    /**
     * Any dismissal, whatever the which value, closes the activity.
     */
    private val dialogDismissListener = object : DialogFragmentDismissListener {
        override fun onDismiss(which: Int, dialog: DialogInterface) {
            finish()
        }
    }

    /**
     * Shown in onCreate before loading starts. Hidden when the player reaches state 3 or when the
     * download fails.
     */
    private fun showLoadingView(
        isShow: Boolean,
        @StringRes res: Int = R.string.loading_text,
    ) {
        if (isShow) {
            loadingCl.isClickable = false
            loadingCl.isFocusable = false
            loadingCl.isVisible = true
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            // If the animation cannot start, the overlay is hidden again, so a failed animation
            // never leaves an empty overlay covering the player.
            try {
                loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            } catch (e: Exception) {
                e.printStackTrace()
                loadingCl.isVisible = false
                loadingAv.cancelAnimation()
            }
            loadingTipFtv.text = getString(res)
        } else {
            loadingCl.isVisible = false
            loadingAv.cancelAnimation()
        }
    }
}
