package com.ixtavan.maodou.extern_course.question.view

import android.content.Context
import android.view.View
import com.ixtavan.maodou.extern_course.manager.BaseRegulation

/**
 * Answer aloud (type 115): the question is heard, with its title shown, and the child says the
 * answer (qAnswerText), which is evaluated as in QVoiceView.
 */
class QVoiceSpeakView(context: Context) : QVoiceView(context) {

    override fun answerText(rule: BaseRegulation.RVoice): String = rule.answerText ?: ""

    override fun onStartQuestion() {
        super.onStartQuestion()
        val rule = regulation as? BaseRegulation.RVoice ?: return
        binding.voiceTitleGroup.visibility = View.VISIBLE
        binding.voiceTitleText.text = rule.text
    }
}
