/*
 * Shows the choice root view; the timer task posts this runnable so the change happens on the
 * view's UI thread.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.maodou.R

class ShowChoiceRootRunnable(
        val listener: StartTimerTask
) : Runnable {
    override fun run() {
        listener.choiceView.findViewById<ConstraintLayout>(R.id.choiceRootView).visibility =
                View.VISIBLE
    }
}
