/*
 * Runs after the prompt audio ends: it passes the option list's recycler view and the rule model's
 * select audios to the choice view, which plays them one by one.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView

class ChoiceOptionPostRunnable(
        val listener: LottieAudioCompletionListener
) : Runnable {
    override fun run() {
        listener.choiceView.playSelectionAudioOneByOneV3(
                listener.choiceView.findViewById<CommonChoiceOptionView>(R.id.optionView).recyclerView,
                listener.choiceView.ruleModel.selectAudios
        )
    }
}
