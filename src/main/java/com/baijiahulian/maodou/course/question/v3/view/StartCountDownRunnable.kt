/*
 * Posted from the timer task so the choice view's countdown starts on the UI thread.
 */
package com.baijiahulian.maodou.course.question.v3.view

class StartCountDownRunnable(
        val task: StartTimerTask
) : Runnable {

    override fun run() {
        task.choiceView.startCountDown()
    }
}
