package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.widget.VideoView
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Plays back the child's recited video from the recite result pages (/ui/WatchVideoActivity):
 * the file named by the "videoLocalPath" extra; the close button leaves. Of the other extras
 * ("recite_result", "is_from_record") it needs none.
 */
class WatchVideoActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_watch_video

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = findViewById<VideoView>(R.id.watchVideoView)
        val path = intent.getStringExtra("videoLocalPath")
        if (!path.isNullOrEmpty()) {
            videoView.setVideoPath(path)
            videoView.start()
        }
        findViewById<FontTextView>(R.id.watchVideoClose).setOnClickListenerWithEffect {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.watchVideoView).pause()
    }
}
