/*
 * Shows one work's title and creation time and plays its media with ExoPlayer. newIntent packs all
 * the work's fields as extras, and onCreate reads the title, time, video URL and audio URL among
 * them. The video URL is used when present; a null or empty one falls back to the audio URL. With
 * neither URL no player is built, so player stays null and the pause and destroy calls do nothing
 * through their safe calls.
 */
package com.baijiahulian.maodou.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Plays one of the user's works from the works list: its video, with its title and date.
 */
class WorksPlayingActivity : AppCompatActivity() {

    companion object {
        const val WORK_ID = "work_id"
        const val VIDEO_URL = "video_url"
        const val AUDIO_URL = "audio_url"
        const val COVER_URL = "cover_url"
        const val DURATION = "duration"
        const val TITLE = "title"
        const val CREATE_TIME = "create_time"
        const val SHARE_URL = "share_url"

        /**
         * Puts every extra under the companion's keys, which are the same keys onCreate reads
         * back.
         */
        fun newIntent(context: Context, id: Int, videoUrl: String, audioUrl: String, coverUrl: String,
                      duration: Int, title: String, createTime: String, shareUrl: String): Intent =
            Intent(context, WorksPlayingActivity::class.java)
                .putExtra(WORK_ID, id)
                .putExtra(VIDEO_URL, videoUrl)
                .putExtra(AUDIO_URL, audioUrl)
                .putExtra(COVER_URL, coverUrl)
                .putExtra(DURATION, duration)
                .putExtra(TITLE, title)
                .putExtra(CREATE_TIME, createTime)
                .putExtra(SHARE_URL, shareUrl)
    }

    /**
     * Stays null when there is no playable URL.
     */
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_works_playing)
        findViewById<TextView>(R.id.workPlayingTitle).text = intent.getStringExtra(TITLE) ?: ""
        findViewById<TextView>(R.id.workPlayingTime).text = intent.getStringExtra(CREATE_TIME) ?: ""
        findViewById<android.view.View>(R.id.commonBack).setOnClickListener { finish() }
        // a work without its mixed video plays its audio
        val url = intent.getStringExtra(VIDEO_URL).takeUnless { it.isNullOrEmpty() } ?: intent.getStringExtra(AUDIO_URL) ?: ""
        if (url.isNotEmpty()) {
            player = SimpleExoPlayer.Builder(this).build().also {
                findViewById<PlayerView>(R.id.workPlayerView).player = it
                it.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                it.prepare()
                // Playback starts as soon as prepare has made the media ready.
                it.playWhenReady = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused by clearing playWhenReady. Nothing in this class sets it back, so
        // returning to the screen does not resume on its own.
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released here but is not set back to null.
        player?.release()
    }
}
