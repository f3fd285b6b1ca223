/*
 * Runnable that starts MV playback for one page layout inside a QVideoReadPoemContainerView. It
 * returns early if the container's currentPlayingSource already equals the layout's source.
 * Otherwise it shows the player, white container and cover views, then resolves the source to a
 * local file through ResourceManager. If a file is found, it prepares the container's mvPlayer,
 * sets the repeat mode from loopType and attaches two listeners built with this runnable.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.v3.PageLayout
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.google.android.exoplayer2.Player

class StartPlayMvVideoRunnable(var container: QVideoReadPoemContainerView, var pageLayout: PageLayout) :
    Runnable {

    override fun run() {
        // Running the runnable again for the same source does not restart or re-prepare the
        // player.
        if (container.currentPlayingSource == pageLayout.source) {
            XLog.debug("QVideoReadPoemContainerView", "当前MV已经开始播放")
            return
        }
        val mvFile = ResourceManager.getResourceFile(pageLayout.source)
        // These three views become visible even when the file lookup below fails.
        container.findViewById<CustomPlayerView>(R.id.rightMvPlayer).visibility = View.VISIBLE
        container.findViewById<ImageView>(R.id.whiteContainerImageView).visibility = View.VISIBLE
        container.findViewById<ImageView>(R.id.mvCover).visibility = View.VISIBLE
        if (mvFile != null) {
            XLog.debug("QVideoReadPoemContainerView", "startPlayMvVideo ${mvFile.absolutePath}")
            container.mvPlayer?.playWhenReady = true
            // Set before prepare, so any later run for this source stops at the guard above.
            container.currentPlayingSource = pageLayout.source
            container.mvPlayer?.prepare(container.createTestSource(mvFile.absolutePath))
            // loopType 2 loops the video, 1 stops on the final frame, and any other value leaves
            // the player's current repeat mode untouched.
            if (pageLayout.loopType == 2) {
                XLog.debug("QVideoReadPoemContainerView", "mv 循环播放")
                container.mvPlayer?.repeatMode = Player.REPEAT_MODE_ALL
            } else if (pageLayout.loopType == 1) {
                XLog.debug("QVideoReadPoemContainerView", "mv 停在最后一帧")
                container.mvPlayer?.repeatMode = Player.REPEAT_MODE_OFF
            }
            // Both listeners are constructed with this runnable.
            container.mvPlayer?.addListener(StartPlayMvVideoPlayerListener(this))
            container.mvPlayer?.addVideoListener(StartPlayMvVideoFrameListener(this))
        } else {
            XLog.debug("QVideoReadPoemContainerView", "mv文件不存在")
        }
    }
}
