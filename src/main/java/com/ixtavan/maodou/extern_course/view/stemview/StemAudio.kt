package com.ixtavan.maodou.extern_course.view.stemview

import com.baijiahulian.maodou.utils.MediaUtil

/**
 * Plays a stem's audio file with its speaker pulsing, and calls [onEnd] when the audio ends or
 * cannot be played. An empty path ends at once.
 */
internal fun CommonVoiceLottieView.playStemAudio(path: String?, onEnd: () -> Unit) {
    if (path.isNullOrEmpty()) {
        onEnd()
        return
    }
    startVoiceAnimation(0)
    MediaUtil.playMp3(path, 0)
    val player = MediaUtil.getMediaPlayer()
    if (player == null) {
        stopVoiceAnimation()
        onEnd()
        return
    }
    player.setOnCompletionListener {
        stopVoiceAnimation()
        onEnd()
    }
    player.setOnErrorListener { _, _, _ ->
        stopVoiceAnimation()
        onEnd()
        true
    }
}
