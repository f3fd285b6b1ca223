/*
 * Counts calls on the choice view's shared flag and acts only on the second one, by sending
 * message 10011 and showing the magic root view.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R

class ResultRunnable(
        val choiceView: QChoiceNoBoardView
) : Runnable {
    override fun run() {
        choiceView.flag++
        XLog.debug("QChoiceNoBoardView", "resultRunnable run flag:${choiceView.flag}")
        // The check is equality, not >=, so a third run changes nothing.
        if (choiceView.flag == 2) {
            choiceView.questionHandler?.sendEmptyMessage(10011)
            choiceView.findViewById<ConstraintLayout>(R.id.magicRootViewQues).visibility = View.VISIBLE
        }
    }
}
