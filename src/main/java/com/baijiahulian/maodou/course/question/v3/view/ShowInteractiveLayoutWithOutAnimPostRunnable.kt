/*
 * Second step of the no-animation path, posted 100 ms later by
 * ShowInteractiveLayoutWithOutAnimRunnable. It replaces the player's scaling with a real size of
 * 162×129 dp, resets scale to 1, shows the transparent top-left view it stores on the container,
 * and starts the signal Lottie.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.R

import me.jessyan.autosize.utils.AutoSizeUtils

internal class ShowInteractiveLayoutWithOutAnimPostRunnable(private val parent: ShowInteractiveLayoutWithOutAnimRunnable) :
    Runnable {
    override fun run() {
        val layoutParams = parent.container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).layoutParams
        layoutParams.width = AutoSizeUtils.dp2px(parent.container.context, 162f)
        layoutParams.height = AutoSizeUtils.dp2px(parent.container.context, 129f)
        // Scale is reset because the new width and height now do the shrinking; leaving 0.443
        // would shrink the already smaller view a second time.
        parent.container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).scaleX = 1f
        parent.container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).scaleY = 1f
        // Reassigning layoutParams is what makes the view lay out again with the new width and
        // height.
        parent.container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).layoutParams = layoutParams

        parent.container.transparentLeftTopView = parent.container.findViewById(R.id.transparentXmlLeftTopView)
        parent.container.transparentLeftTopView?.visibility = View.VISIBLE

        parent.container.playSignalLottie(true)
    }
}
