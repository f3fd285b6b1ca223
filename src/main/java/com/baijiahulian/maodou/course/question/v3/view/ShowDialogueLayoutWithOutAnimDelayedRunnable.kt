/*
 * Turns the signal Lottie off once ShowDialogueLayoutWithOutAnimRunnable posts it.
 */
package com.baijiahulian.maodou.course.question.v3.view

class ShowDialogueLayoutWithOutAnimDelayedRunnable(private val owner: ShowDialogueLayoutWithOutAnimRunnable) :
    Runnable {
    override fun run() {
        owner.container.playSignalLottie(false)
    }
}
