package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import java.util.TimerTask
import kotlin.jvm.internal.Ref

//task  检测视频播放进度变化  执行对应排版数据
class StartTimerTask(
    private val container: QVideoReadPoemContainerView,
    var index: Ref.IntRef
) :
    TimerTask() {
    /**
     * Runs on the Timer thread; the work is posted so views are read on the handler's thread, and
     * nothing happens this tick if questionHandler is null.
     */
    override fun run() {
        container.questionHandler?.post {
            container.currentPosition = container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer)?.currentPosition ?: 0
            if (container.layoutList.isNullOrEmpty()) {
                XLog.debug("QVideoReadPoemContainerView", "layoutList 为空 跳到下一题")
                // Sent again on every tick while the list stays empty.
                container.questionHandler?.sendEmptyMessage(10011)
                return@post
            }
            container.logCount++
            if (container.logCount % 20 == 0) {
                val count = container.logCount
            }
            // index is shared across ticks, so each advance persists; once it reaches size, ticks
            // do nothing.
            if (index.element < container.layoutList!!.size) {
                XLog.debug(
                    "QVideoReadPoemContainerView",
                    "currentPosition:${container.currentPosition} " +
                            " currentLayout.value:${container.currentLayout} " +
                            " layoutList!![index].type:${container.layoutList!![index.element].type} " +
                            " index ${index.element}"
                )
                // The last layout is applied on every tick and index never moves past it.
                if (index.element == container.layoutList!!.size - 1) {
                    //最后一条了
                    XLog.debug("QVideoReadPoemContainerView", "最后一个排版了")
                    container.realChangePageLayout(index.element)
                    return@post
                }
                // Bounds are strict: with startTimes 1000 and 3000, position 2000 applies this
                // layout, while 1000 or 3000 does not; index advances only when the change
                // succeeds.
                if (container.currentPosition > container.layoutList!![index.element].startTime.toInt() && container.currentPosition < container.layoutList!![index.element + 1].startTime.toInt()) {
                    if (container.realChangePageLayout(index.element)) {
                        index.element++
                    }
                    return@post
                }
                // Skips a layout playback has already passed without applying it, one step per
                // tick.
                if (container.currentPosition > container.layoutList!![index.element + 1].startTime.toInt()) {
                    XLog.debug("QVideoReadPoemContainerView", "进入下一个排版")
                    index.element++
                }
            }
        }
    }
}
