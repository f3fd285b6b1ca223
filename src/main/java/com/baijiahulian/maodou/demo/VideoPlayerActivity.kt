/*
 * Plays a remote video with ExoPlayer and keeps a lyric view in step with it. onCreate builds the
 * player, attaches it to the PlayerView and prepares a progressive HTTP source. It then loads
 * lyrics from test.lrc and polls the player position once a second on a scheduled thread, posting
 * each update to the UI thread. onDestroy stops the scheduler and releases the player it finds
 * through the view.
 */
package com.baijiahulian.maodou.demo

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.widget.lyricview.LrcView
import com.ixtavan.ei.common.widget.lyricview.parseLrcFile
import com.baijiahulian.maodou.R
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class VideoPlayerActivity : AppCompatActivity() {

    /**
     * One thread is enough because the only task is the once-per-second lyric poll, and it is shut
     * down in onDestroy.
     */
    val executor = Executors.newScheduledThreadPool(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val player = SimpleExoPlayer.Builder(this).build()
        player.playWhenReady = true
        val playerView = findViewById<PlayerView>(R.id.playView)
        playerView.player = player
        val videoUri =
            Uri.parse("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4")
        val videoSource = ProgressiveMediaSource.Factory(
            DefaultHttpDataSourceFactory(
                "user-agent"
            )
        ).createMediaSource(videoUri)
        player.prepare(videoSource)
        val lyrs = parseLrcFile(this, "test.lrc")
        findViewById<LrcView>(R.id.lyricView).setLrcData(lyrs)
        executor.scheduleAtFixedRate(
            {
                runOnUiThread {
                    // A poll already posted to the UI thread can still run after the activity is
                    // destroyed, because shutdown does not remove it from the main queue, so this
                    // check skips touching the views then.
                    if (!isDestroyed) {
                        findViewById<LrcView>(R.id.lyricView).updateProgress(player.currentPosition)
                    }
                }
            },
            0,
            1, TimeUnit.SECONDS
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
        // The player is reached through the view because onCreate keeps it only in a local
        // variable.
        findViewById<PlayerView>(R.id.playView).player?.release()
    }
}
