/*
 * Shows a new-year activity video with buttons to open the works screen or go back. onCreate wires
 * the clicks, which also shows a first-visit bubble, then reads the activity id and video URL from
 * OperatingActivityManager and builds the player only when that URL is non-empty. Playback follows
 * the lifecycle: resume plays, pause halts, and destroy releases the player and leaves EventBus.
 * Any NewYearCloseEvent posted while the screen is registered closes it.
 */
package com.baijiahulian.maodou.activity.newyear

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.activity.R
import com.baijiahulian.maodou.activity.manager.OperatingActivityManager
import com.baijiahulian.maodou.widget.FontTextView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewYearEventActivity : BaseMvvmActivity<BaseViewModel>(), View.OnClickListener {

    /**
     * Stays null when the video URL is empty, which is why the lifecycle methods use safe calls.
     */
    private var player: SimpleExoPlayer? = null
    private var eventId: Int = 0
    private var videoUrl: String = ""

    override fun getLayout(): Int {
        return R.layout.activity_newyear_video
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
        // Must run before initPlayer, because initPlayer reads the videoUrl filled in here.
        loadConfigAndData()
        initPlayer()
        initView()
        // Paired with the unregister in onDestroy, so onCloseEvent receives events only while the
        // activity exists.
        EventBus.getDefault().register(this)

        //report
        ReportConstants.reportEvent("browse_the_video_new_year_greeting_page")
    }

    private fun showBubbleOnFirstVisit() {
        // The flag is persisted, so on the first visit it reads false, the bubble shows and the
        // flag is set to true; every later visit skips the bubble.
        if (!ConfigManager.instance.getNewYearActivityWorkHint()) {
            XLog.i("NewYearEventActivity", "第一次进入,显示气泡view");
            val group = findViewById<Group>(R.id.bubbleGroup)
            group.visibility = View.VISIBLE
            ConfigManager.instance.setNewYearActivityWorkHint(true)
        } else {
            XLog.i("NewYearEventActivity", "不是第一次进入,不显示气泡view");
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts playback when returning to the screen; with no URL there is no player and
        // nothing happens.
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's decoder and network resources once the screen is gone.
        player?.release()
        EventBus.getDefault().unregister(this)
    }


    fun initView() {

    }


    private fun bindClickListeners() {
        findViewById<FontTextView>(R.id.comeInBtn).setOnClickListenerWithEffect(this)
        findViewById<FontTextView>(R.id.myWorkTv).setOnClickListenerWithEffect(this)
        findViewById<AppCompatImageView>(R.id.back).setOnClickListenerWithEffect(this)

        showBubbleOnFirstVisit();
    }

    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        // Each branch compares the clicked view with a fresh lookup of the same id, so matching
        // relies on view equality.
        when (v) {
            findViewById<FontTextView>(R.id.comeInBtn) -> {

            }
            findViewById<FontTextView>(R.id.myWorkTv) -> {
                // Passes from = 3 so the works screen can tell where it was opened from.
                ARouter.getInstance().build("/newyear/NewYearWorkActivity")
                    .withInt("from", 3)
                    .navigation(this)
            }
            findViewById<AppCompatImageView>(R.id.back) -> {
                finish()
            }
            else -> {
            }
        }
    }


    private fun loadConfigAndData() {
        eventId = OperatingActivityManager.activityId
        videoUrl = OperatingActivityManager.activityUrl

        lifecycleScope.launch(Dispatchers.Main) {

        }
    }


    private fun initPlayer() {
        // An empty URL leaves player null, and the PlayerView is never given a player.
        if (videoUrl.length > 0) {
            XLog.i("NewYearEventActivity", "当前使用了videoUrl播放视频");
            player = SimpleExoPlayer.Builder(this).build()

            val playerView = findViewById<PlayerView>(R.id.workPlayerView)
            playerView.player = player

            val mediaUri = Uri.parse(videoUrl)
            // Builds the HTTP data source with a fixed user-agent string, then wraps it in a
            // progressive source for the single video file.
            val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
            val videoSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri)
            // player was assigned just above and nothing clears it in between, so the non-null
            // assertions cannot fail here.
            player!!.prepare(videoSource)
            player!!.playWhenReady = true //是否自动播放

            player!!.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    @Player.State playbackState: Int
                ) {
                    XLog.i("NewYearEventActivity", "exoPlayer playstate : $playbackState")

                    // Seeking to 0 while playWhenReady is still true restarts the video, so it
                    // loops until paused.
                    if (playbackState == Player.STATE_ENDED) {
                        player?.seekTo(0)
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {

                }
            })
        }
    }

    /**
     * With the default thread mode, EventBus delivers the event on the thread that posted it.
     */
    @Subscribe
    fun onCloseEvent(event: NewYearCloseEvent) {
        finish()
    }

    companion object
}
