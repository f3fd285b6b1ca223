/*
 * Shows a choice question's stem as a picture, loaded with Glide, and keeps the stem's audio path.
 * Both taps on the speaker and callers of playAudio play that stored path through the speaker.
 */
package com.ixtavan.maodou.extern_course.view.stemview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.ixtavan.maodou.extern_course.binding.ChoicePictureStemBinding

/**
 * The stem of a choice question as a picture, with its audio.
 */
class ChoicePictureStemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ChoicePictureStemBinding.inflate(LayoutInflater.from(context), this, true)
    private var audio: String? = null

    fun bindData(imagePath: String?, audio: String?) {
        Glide.with(context).load(imagePath).into(binding.choicePicStemImg)
        this.audio = audio
        // Taps pass an empty end callback; only direct callers of playAudio learn when the audio
        // ends.
        binding.choicePicStemVoice.setOnClickListener { playAudio {} }
    }

    fun playAudio(onEnd: () -> Unit) {
        binding.choicePicStemVoice.playStemAudio(audio, onEnd)
    }
}
