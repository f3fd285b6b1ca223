package com.baijiahulian.maodou.utils

import android.media.MediaPlayer
import android.media.audiofx.LoudnessEnhancer

/**
 * The MediaPlayer MediaUtil plays through. It keeps the completion listener it was given, so a
 * failed start can still call it, and raises the output by gainMb millibels.
 */
class FlyingPetalsMediaPlayer : MediaPlayer() {

    var completionListener: OnCompletionListener? = null
        private set

    private var enhancer: LoudnessEnhancer? = null

    var gainMb: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                enhancer = enhancer ?: LoudnessEnhancer(audioSessionId)
                enhancer?.setTargetGain(value)
                enhancer?.enabled = true
            } else {
                enhancer?.enabled = false
            }
        }

    override fun setOnCompletionListener(listener: OnCompletionListener?) {
        completionListener = listener
        super.setOnCompletionListener(listener)
    }

    override fun release() {
        enhancer?.release()
        enhancer = null
        super.release()
    }
}
