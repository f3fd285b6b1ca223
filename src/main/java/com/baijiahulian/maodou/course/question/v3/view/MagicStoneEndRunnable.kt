/*
 * A delayed bridge that runs the choice view's shared result runnable.
 */
package com.baijiahulian.maodou.course.question.v3.view

class MagicStoneEndRunnable(
        val listener: MagicStoneAnimatorListener
) : Runnable {
    override fun run() {
        listener.choiceView.resultRunnable.run()
    }
}
