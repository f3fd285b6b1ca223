/*
 * Restores the poem-reading question on the container after a restart, taking one of two branches
 * on isError. The error branch plays the error clip, parks the main player paused at timeStamp and
 * posts ReStartQuestionErrorRunnable at once. The other branch prepares the preview, posts
 * ReStartQuestionNormalRunnable after 2000 ms and, given an error URL and a real timestamp,
 * resumes the main player from that point.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.view.View
import com.ixtavan.ei.common.utils.XLog

class ReStartQuestionRunnable(
    val container: QVideoReadPoemContainerView,
    private val errorUrl: String?,
    private val timeStamp: Long,
    private val isError: Boolean
) : Runnable {
    override fun run() {
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "reStartQuestion called errorUrl:$errorUrl  timeStamp:$timeStamp isError:$isError"
        )
        if (isError) {
            XLog.debug(tag = "QVideoReadPoemContainerView", content = "错误场景")
            container.currentErrorUrl = errorUrl ?: ""
            container.playErrorUrl(errorUrl ?: "")
            // seekTo takes an Int, so timeStamp is narrowed with toInt(); values past
            // Int.MAX_VALUE wrap.
            container.rightMainPlayer.seekTo(timeStamp.toInt())
            container.rightMainPlayer.pause()
            container.checkMainVideoIsRightPosition(timeStamp, false)
            container.questionHandler?.postDelayed(
                ReStartQuestionErrorRunnable(this),
                0
            )
        } else {
            XLog.debug(tag = "QVideoReadPoemContainerView", content = "非错误场景")
            container.readyToPreview()
            container.questionHandler?.postDelayed(
                ReStartQuestionNormalRunnable(this),
                2000
            )
            // Both checks must pass: -1L means no position, and an empty URL skips the resume too.
            if (!errorUrl.isNullOrEmpty() && timeStamp != -1L) {
                container.rightMainPlayer.visibility = View.VISIBLE
                container.rightMainPlayer.seekTo(timeStamp.toInt())
                container.rightMainPlayer.start()
            }
        }
    }
}
