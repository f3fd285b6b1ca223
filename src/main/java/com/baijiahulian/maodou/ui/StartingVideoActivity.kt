/*
 * Plays a course video under a title made from two extras, preferring a source authorised by the
 * video id and falling back to a plain URL. When an id is given, onCreate requests a play auth.
 * Response code "0" plays through the auth source, and any other code or an error plays the URL
 * instead. The player starts by itself once prepared and closes the screen on completion. It
 * pauses and starts with the activity's lifecycle and is stopped and released in onDestroy.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.alivcplayerexpand.widget.AliyunRenderView
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.VideoPlayUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.widget.FontTextView
import io.reactivex.rxkotlin.addTo

/**
 * The starting video (/ui/StartingVideoActivity) the home plays for the first course of level 1:
 * the course's title and session name over the video, played through its VOD play auth
 * ("video_ali_yun_id") or else from its address ("video_url"). The screen closes when the video
 * ends or on back.
 */
class StartingVideoActivity : BaseMvvmActivity<CourseDataViewModel>() {

    /**
     * Assigned in onCreate, which runs before onPause, onResume and onDestroy use it.
     */
    private lateinit var player: AliyunRenderView

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_starting_video

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoUrl = intent.getStringExtra("video_url") ?: ""
        val vid = intent.getStringExtra("video_ali_yun_id") ?: ""
        findViewById<FontTextView>(R.id.startingVideoTitle).text =
            "${intent.getStringExtra("course_title") ?: ""} ${intent.getStringExtra("course_session_name") ?: ""}".trim()
        findViewById<View>(R.id.startingVideoBack).setOnClickListenerWithEffect { finish() }
        player = findViewById(R.id.startingVideoPlayer)
        // With autoplay on, prepare() alone starts playback in both source paths.
        player.setAutoPlay(true)
        player.setOnCompletionListener { finish() }
        // An empty id skips the auth request and goes straight to the URL.
        if (vid.isNotEmpty()) {
            mViewModel.getVodAuth(vid).ioToMain()
                .subscribe({ resp ->
                    if (resp.code == "0") {
                        player.setDataSource(VideoPlayUtils.createVidAuth(vid, resp.data.playAuth))
                        player.prepare()
                    } else {
                        // A response code other than "0" falls back to the URL, the same as a
                        // failed request.
                        playUrl(videoUrl)
                    }
                }, {
                    XLog.e("StartingVideoActivity", "getVodAuth error = [$it]")
                    playUrl(videoUrl)
                }).addTo(compositeDisposable)
        } else {
            playUrl(videoUrl)
        }
    }

    private fun playUrl(url: String) {
        val source = UrlSource()
        source.uri = url
        player.setDataSource(source)
        player.prepare()
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        player.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.stop()
        player.release()
    }
}
