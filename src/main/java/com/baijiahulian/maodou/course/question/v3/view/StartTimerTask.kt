package com.baijiahulian.maodou.course.question.v3.view

import com.ixtavan.ei.common.utils.XLog
import java.util.TimerTask

/**
 * Polls the video position and moves from ready to countdown start based on the rule timestamps.
 */
class StartTimerTask(
        val choiceView: QChoiceNoBoardView
) : TimerTask() {
    override fun run() {
        // Without a video listener the position reads as 0.
        choiceView.currentPosition = choiceView.videoListener?.currentPosition ?: 0
        // Becomes ready within 200 ms after the ready timestamp
        if (choiceView.isReady.not() && choiceView.ruleModel.readyTimeStamp != 0L) {
            XLog.debug(
                    "QChoiceNoBoardView",
                    "choice start timer readyTimeStamp ${choiceView.ruleModel.readyTimeStamp} current : ${choiceView.currentPosition}"
            )
            // The window is ready to ready + 200 ms. For example, ready 5000 matches 5000 to 5199.
            if (choiceView.currentPosition >= choiceView.ruleModel.readyTimeStamp
                            .toInt() && choiceView.currentPosition < choiceView.ruleModel.readyTimeStamp
                            .toInt() + 200
            ) {
                XLog.debug("QChoiceNoBoardView", "will to ready question")
                choiceView.isReady = true
                choiceView.post(ShowChoiceRootRunnable(this))
                choiceView.questionHandler?.sendEmptyMessage(10010)
            }
        }
        // Starts the countdown within 100 ms around the show timestamp
        if (choiceView.isReady && choiceView.ruleModel.showTimeStamp != 0L) {
            XLog.debug(
                    "QChoiceNoBoardView",
                    "choice start timer showTimeStamp ${choiceView.ruleModel.showTimeStamp} current : ${choiceView.currentPosition}"
            )
            // This is an open window of 100 ms either side. For example, show 8000 matches 7901 to
            // 8099.
            if (choiceView.currentPosition > choiceView.ruleModel.showTimeStamp
                            .toInt() - 100 && choiceView.currentPosition < choiceView.ruleModel.showTimeStamp
                            .toInt() + 100
            ) {
                XLog.debug("QChoiceNoBoardView", "will to start question")
                // Cancelling first keeps later ticks from posting the countdown again.
                cancel()
                choiceView.post(StartCountDownRunnable(this))
            }
        }
        // With both timestamps zero neither branch can fire, so the task stops and sends 10010 at
        // once.
        if (choiceView.ruleModel.readyTimeStamp == 0L && choiceView.ruleModel.showTimeStamp == 0L) {
            XLog.debug("QChoiceNoBoardView", "两个时间戳同时为0")
            cancel()
            choiceView.questionHandler?.sendEmptyMessage(10010)
        }
    }
}
