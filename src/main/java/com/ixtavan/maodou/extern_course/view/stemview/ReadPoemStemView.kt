package com.ixtavan.maodou.extern_course.view.stemview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.ixtavan.maodou.extern_course.binding.ExternReadPoemStemBinding

/**
 * The stem of a voice question: the line to read (or a picture), with its audio. Read
 * characters are marked in the line.
 */
class ReadPoemStemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ExternReadPoemStemBinding.inflate(LayoutInflater.from(context), this, true)
    private var audio: String? = null

    fun bindData(text: String?, imagePath: String?, audio: String?) {
        this.audio = audio
        if (!imagePath.isNullOrEmpty()) {
            binding.voiceStemImage.visibility = View.VISIBLE
            Glide.with(context).load(imagePath).into(binding.voiceStemImage)
        } else {
            binding.voiceStemImage.visibility = View.GONE
        }
        binding.voiceStemWords.resetContent()
        binding.voiceStemWords.inputContent(text ?: "")
        binding.voiceStemWords.updateData(null)
        binding.voiceStemLottie.setOnClickListener { playAudio {} }
    }

    /** Marks the characters at [indexes] of the line as read. */
    fun markRead(indexes: List<Int>) {
        binding.voiceStemWords.updateData(indexes)
    }

    fun playAudio(onEnd: () -> Unit) {
        binding.voiceStemLottie.playStemAudio(audio, onEnd)
    }
}
