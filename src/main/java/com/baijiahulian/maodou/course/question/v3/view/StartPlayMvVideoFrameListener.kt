/*
 * Hides the mv cover image one second after the mv player renders its first frame, posting through
 * the container's questionHandler. If that handler is null, the cover stays visible.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.google.android.exoplayer2.video.VideoListener

/**
 * mv第一帧开始关掉mvCover
 */
internal class StartPlayMvVideoFrameListener(private val parent: StartPlayMvVideoRunnable) : VideoListener {
    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        XLog.instance.debug("QVideoReadPoemContainerView", "mv 第一帧完成")
        parent.container.questionHandler?.postDelayed({
            parent.container.findViewById<ImageView>(R.id.mvCover).visibility = View.GONE
        }, 1000)
    }
}
