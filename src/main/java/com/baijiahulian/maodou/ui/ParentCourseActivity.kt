/*
 * Plays one parent-course video from an intent URL, shows a pulsing buy button to non-VIP users,
 * and puts a retention dialog in front of every exit. onCreate sets up the player, starts fetching
 * the dialog data into dialogBean, and wires the buttons. While the screen is resumed, a
 * main-looper handler checks the playback position once per second. When the course is done, it
 * saves a per-user flag in MMKV and posts a home refresh event. The close button and back press
 * both go through requestDialog, and a PayFinishedEvent from EventBus closes the screen.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogCloseClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.maodou.extern_course.storage.MMKVHolder
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.rnlib.module.PayFinishedEvent
import com.baijiahulian.maodou.viewmodel.ParentCourseViewModel
import com.baijiahulian.maodou.widget.FontTextView
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ParentCourseActivity : BaseMvvmActivity<ParentCourseViewModel>() {

    /**
     * Assigned in onCreate; checkHandler and the lifecycle callbacks read it, so they rely on
     * onCreate having run first.
     */
    private lateinit var playerView: AliyunVodPlayerView
    private var dialogBean: CommonRouteDialogBean? = null
    private var retainDialog: BaseDialogFragment<*>? = null
    private var btnGroup: ViewGroup? = null
    private var isChecking = false
    /**
     * Read once at construction under the key userId + "_parent_course_finished", with an empty
     * prefix when there is no user info; when true, startChecking never schedules polling.
     */
    private var completed: Boolean =
        MMKVHolder.getMMKV().decodeBool(
            "${AuthManager.instance.userInfo?.userId ?: ""}_parent_course_finished",
            false
        )

    /**
     * Computed once: VIP state 2 hides the buy button group and skips the jump to the pay page
     * when playback completes.
     */
    private val isVip = ConfigManager.instance.getVipState() == 2

    // Polls the playback position; after 10 seconds the course counts as finished
    private val checkHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Position is in milliseconds, so 10500 marks completion while 9000 reposts message 1
            // for another check in 1000 ms; only one message is pending at a time.
            if (playerView.currentPosition > 10000) {
                completed = true
                isChecking = false
                MMKVHolder.getMMKV().encode(
                    "${AuthManager.instance.userInfo?.userId ?: ""}_parent_course_finished",
                    true
                )
                EventBus.getDefault().post(RefreshHomeEvent())
            } else {
                sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    /**
     * Keeps the play-start event to one report per activity instance, even if state 3 recurs.
     */
    private var videoStartReported = false

    override fun getLayout(): Int {
        return R.layout.activity_parent_course
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        playerView = findViewById(R.id.player)
        playerView.setAddControlView(false)
        // Must be set before initView, because the buy button's jump reads it.
        targetUrl = intent.getStringExtra("btn_h5_url") ?: ""
        initPlayer(intent.getStringExtra("video_url"))
        // Asynchronous: until it succeeds dialogBean stays null, and an exit in that window
        // finishes the page without a dialog.
        loadPopTransferData()

        initView()
    }

    private fun loadPopTransferData() {
        mViewModel.getPopTransferData()
            .ioToMain()
            .subscribe(
                {
                    XLog.instance.debug(TAG, "requestPopTransferData success")
                    // If the map has no "parentsCourseRetainPop" entry, dialogBean becomes null
                    // and exits close directly.
                    dialogBean = it["parentsCourseRetainPop"]
                    XLog.instance.debug(TAG, "dialogBean:$dialogBean")
                },
                {
                    XLog.instance.debug(TAG, "requestPopTransferData fail:${it.message}")
                }
            )
            .addTo(compositeDisposable)
    }

    private fun initView() {
        findViewById<ImageView>(com.baijiahulian.maodou.rnlib.R.id.closeImgBtn)?.setOnClickListenerWithEffect {
            requestDialog()
            EventReporter.report("parent_class_click_exit_button")
        }
        btnGroup = findViewById(R.id.earlyClassBtnGroup)
        btnGroup?.let {
            if (isVip) {
                it.visibility = View.GONE
            } else {
                it.findViewById<FontTextView>(R.id.earlyClassBtn)?.apply {
                    // Falls back to a fixed label when the intent carries no button text.
                    text = intent.getStringExtra("btn_text") ?: "立即购买"
                    setOnClickListenerWithoutEffect {
                        jump("家长课视频按钮点击")
                        EventReporter.report("parent_class_click_buy_button")
                    }
                    // Inside apply, it still refers to the button group, so the whole group
                    // pulses, not just the text view.
                    addAnimForBtn(it)
                }
            }
        }
    }

    private fun requestDialog() {
        // A cached dialog is shown again; the elvis branch runs only while retainDialog is null.
        retainDialog?.run {
            this.show(supportFragmentManager, "parentsCourseRetainPop")
        } ?: XLog.instance.run {
            if (dialogBean == null) {
                debug(TAG, "无弹窗数据，直接关闭页面")
                finish()
            } else {
                ARouter.getInstance().build("/dialog/routeDialog")
                    .withSerializable("can_buy_bean", dialogBean)
                    .navigation().let {
                        // The routed object must be a BaseDialogFragment, or this cast throws
                        // ClassCastException.
                        it as BaseDialogFragment<*>
                    }.apply {
                        this.dialogCloseClickListener = object : DialogCloseClickListener {
                            override fun closeClick() {
                                XLog.instance.debug(TAG, "弹窗点击了关闭按钮,关闭页面")
                                finish()
                            }
                        }
                    }.apply {
                        show(supportFragmentManager, "parentsCourseRetainPop")
                        // Cached, so later exits reuse this fragment and its close listener
                        // instead of routing again.
                        retainDialog = this
                    }
            }
        }
    }

    /**
     * super is never called, so back only closes the page through requestDialog's finish paths.
     */
    override fun onBackPressed() {
        requestDialog()
    }

    /**
     * Receives events only between the register call in onCreate and the unregister call in
     * onDestroy.
     */
    @Subscribe
    fun onBuyFinished(event: PayFinishedEvent) {
        XLog.instance.debug(TAG, "onBuyFinished")
        finish()
    }

    private fun addAnimForBtn(group: ViewGroup) {
        // Ease-in-out curve; pivot type 1 with 0.5 centres the scale, which goes from 1 to 1.2 in
        // 333 ms and reverses forever, giving a 666 ms pulse.
        val interpolator = PathInterpolatorCompat.create(.42f, 0f, .58f, 1f)
        val animation = ScaleAnimation(1f, 1.2f, 1f, 1.2f, 1, 0.5f, 1, 0.5f).apply {
            this.interpolator = interpolator
            duration = 333
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        group.startAnimation(animation)
    }

    private var targetUrl: String = ""

    private fun jump(source: String) {
        // Pauses first so the video does not keep playing under the pay page; onResume resumes the
        // player on return.
        playerView.pause()
        ARouter.getInstance().build("/ui/PayWebViewActivity")
            .withString("url", targetUrl).withString("paywebpagesource", source).navigation()
    }

    private fun initPlayer(videoUrl: String?) {
        // With no URL, no listeners or source are set, but polling still starts on resume.
        if (videoUrl.isNullOrEmpty()) {
            return
        }
        playerView.setAddControlView(false)
        // Reaching the end restarts the video; non-VIP users are also sent to the pay page each
        // time it completes.
        playerView.setOnCompletionListener {
            playerView.rePlay()
            playerView.start()
            if (!isVip) {
                jump("家长课播放完成")
            }
        }

        // State 3 sends the one-time play report; state 6 reports finishing and removes this
        // listener, so later state changes report nothing.
        playerView.setOnPlayStateChangedListener {
            when (it) {
                3 -> {
                    if (!videoStartReported) {
                        videoStartReported = true
                        EventReporter.report("parent_class_video_play")
                    }
                }
                6 -> {
                    EventReporter.report("parent_class_video_play_finished")
                    playerView.setOnPlayStateChangedListener(null)
                }
            }
        }
        playVideo(videoUrl)
    }

    private fun playVideo(url: String) {
        playerView.setLocalSource(UrlSource().apply {
            uri = url
        })
        // Looping is off so the completion listener fires, and that listener handles the replay
        // itself.
        playerView.setLoop(false)
        playerView.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        playerView.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        super.onStop()
        playerView.onStop()
        stopChecking()
        // Runs on every stop, so leaving and returning several times reports several exits.
        reportLeave()
    }

    private fun reportLeave() {
        // Watched seconds, rounded down to a multiple of 5
        var time: Long = playerView.currentPosition / 1000
        // For example, 23456 ms becomes 23 seconds, then 20.
        time = time / 5 * 5
        EventReporter.report(
            "parent_class_exit_video_page",
            mapOf("video_time" to time)
        )
    }

    override fun onResume() {
        super.onResume()
        startChecking()
        playerView.onResume()
        EventReporter.report("parent_class_enter_video_page")
    }

    private fun startChecking() {
        // isChecking stops repeated onResume calls from starting a second chain of messages.
        if (!completed && !isChecking) {
            isChecking = true
            checkHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    private fun stopChecking() {
        // Clears every pending check, including the self-reposted one, so polling stops until the
        // next onResume.
        checkHandler.removeCallbacksAndMessages(null)
        isChecking = false
    }

    companion object {
        private const val TAG = "ParentCourseActivity"
    }
}
