/*
 * Runs as a java.util.TimerTask in one of two modes, picked by the constructor: with a container,
 * each tick hands off to runLayout; without one, it moves the choice view through ready and
 * countdown start. Each tick compares the current playback position with the rule or layout start
 * times. UI changes are posted to the view or handler rather than made on the timer thread. The
 * choice mode cancels itself after starting the countdown or after finding no timestamps.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Polls the video position: for a no-board choice question it moves from ready to countdown
 * start based on the rule timestamps; for the follow-read container it applies the page layout
 * the video has reached.
 */
class StartTimerTask : TimerTask {
    /**
     * The container constructor leaves this uninitialised; run reads it only after the container
     * check returns early, so that mode never touches it.
     */
    lateinit var choiceView: QChoiceNoBoardView

    private var container: QVideoReadPoemContainerView? = null
    /**
     * Index of the layout to apply next. The container constructor stores the caller's IntRef, so
     * progress lives in that shared object across ticks.
     */
    var index: Ref.IntRef = Ref.IntRef()

    constructor(choiceView: QChoiceNoBoardView) : super() {
        this.choiceView = choiceView
    }

    constructor(container: QVideoReadPoemContainerView, index: Ref.IntRef) : super() {
        this.container = container
        this.index = index
    }

    override fun run() {
        container?.let {
            runLayout(it)
            return
        }
        choiceView.currentPosition = choiceView.videoListener?.currentPosition ?: 0
        // Becomes ready within 200 ms after the ready timestamp
        if (choiceView.isReady.not() && choiceView.ruleModel.readyTimestamp != 0L) {
            XLog.debug(
                    "QChoiceNoBoardView",
                    "choice start timer readyTimeStamp ${choiceView.ruleModel.readyTimestamp} current : ${choiceView.currentPosition}"
            )
            // Example: with readyTimestamp 5000, positions 5000 to 5199 make the question ready;
            // if no tick lands in that window, isReady stays false.
            if (choiceView.currentPosition >= choiceView.ruleModel.readyTimestamp
                            .toInt() && choiceView.currentPosition < choiceView.ruleModel.readyTimestamp
                            .toInt() + 200
            ) {
                XLog.debug("QChoiceNoBoardView", "will to ready question")
                choiceView.isReady = true
                choiceView.post(ShowChoiceRootRunnable(this))
                choiceView.questionHandler?.sendEmptyMessage(10010)
            }
        }
        // Starts the countdown within 100 ms around the show timestamp
        if (choiceView.isReady && choiceView.ruleModel.startTimestamp != 0L) {
            XLog.debug(
                    "QChoiceNoBoardView",
                    "choice start timer showTimeStamp ${choiceView.ruleModel.startTimestamp} current : ${choiceView.currentPosition}"
            )
            // Example: with startTimestamp 8000, positions 7901 to 8099 start the countdown, but
            // only once the ready step has set isReady.
            if (choiceView.currentPosition > choiceView.ruleModel.startTimestamp
                            .toInt() - 100 && choiceView.currentPosition < choiceView.ruleModel.startTimestamp
                            .toInt() + 100
            ) {
                XLog.debug("QChoiceNoBoardView", "will to start question")
                // Cancelling stops later ticks, so the countdown is posted only once.
                cancel()
                choiceView.post(StartCountDownRunnable(this))
            }
        }
        // With both timestamps at zero, the task skips ready and countdown and only sends 10010;
        // it does not show the choice root here.
        if (choiceView.ruleModel.readyTimestamp == 0L && choiceView.ruleModel.startTimestamp == 0L) {
            XLog.debug("QChoiceNoBoardView", "两个时间戳同时为0")
            cancel()
            choiceView.questionHandler?.sendEmptyMessage(10010)
        }
    }

    //task  检测视频播放进度变化  执行对应排版数据
    private fun runLayout(container: QVideoReadPoemContainerView) {
        // The body runs on the question handler's thread; if the handler is null, nothing happens
        // on this tick.
        container.questionHandler?.post {
            container.currentPosition = container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer)?.currentPosition ?: 0
            // The task is not cancelled here, so an empty or null list sends 10011 again on every
            // tick.
            if (container.layoutList.isNullOrEmpty()) {
                XLog.debug("QVideoReadPoemContainerView", "layoutList 为空 跳到下一题")
                container.questionHandler?.sendEmptyMessage(10011)
                return@post
            }
            container.logCount++
            if (container.logCount % 20 == 0) {
                val count = container.logCount
            }
            if (index.element < container.layoutList!!.size) {
                XLog.debug(
                    "QVideoReadPoemContainerView",
                    "currentPosition:${container.currentPosition} " +
                            " currentLayout.value:${container.currentLayout} " +
                            " layoutList!![index].type:${container.layoutList!![index.element].type} " +
                            " index ${index.element}"
                )
                // The last layout has no later start time to compare with, so it is applied on
                // every tick without moving index.
                if (index.element == container.layoutList!!.size - 1) {
                    //最后一条了
                    XLog.debug("QVideoReadPoemContainerView", "最后一个排版了")
                    container.realChangePageLayout(index.element)
                    return@post
                }
                // Example: with start times 0, 3000 and 6000, index 0 and position 1500, layout 0
                // is applied; index moves to 1 only if realChangePageLayout returns true, and
                // otherwise the next tick retries.
                if (container.currentPosition > (container.layoutList!![index.element].startTime ?: 0L).toInt() && container.currentPosition < (container.layoutList!![index.element + 1].startTime ?: 0L).toInt()) {
                    if (container.realChangePageLayout(index.element)) {
                        index.element++
                    }
                    return@post
                }
                // A position past the next start, such as 7000 at index 0, skips one layout per
                // tick without applying it; a position exactly equal to a start time matches
                // neither branch.
                if (container.currentPosition > (container.layoutList!![index.element + 1].startTime ?: 0L).toInt()) {
                    XLog.debug("QVideoReadPoemContainerView", "进入下一个排版")
                    index.element++
                }
            }
        }
    }
}
