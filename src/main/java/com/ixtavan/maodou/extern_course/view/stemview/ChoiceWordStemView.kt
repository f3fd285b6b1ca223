/*
 * Shows a choice question's stem as text and keeps its audio path. The speaker animation replays
 * that audio on a tap, and playAudio lets callers play it too.
 */
package com.ixtavan.maodou.extern_course.view.stemview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtavan.maodou.extern_course.binding.ChoiceWordStemBinding

/**
 * The stem of a choice question as a text, with its audio.
 */
class ChoiceWordStemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ChoiceWordStemBinding.inflate(LayoutInflater.from(context), this, true)
    private var audio: String? = null

    fun bindData(text: String?, audio: String?) {
        binding.choiceWordStemText.text = text
        this.audio = audio
        // A tap ignores the end of the audio; callers that need it use playAudio.
        binding.choiceWordStemLottie.setOnClickListener { playAudio {} }
    }

    fun playAudio(onEnd: () -> Unit) {
        binding.choiceWordStemLottie.playStemAudio(audio, onEnd)
    }
}
