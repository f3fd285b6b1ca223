/*
 * Handles the end of the prompt audio: it frees the shared media player, stops the speaker
 * animation and then starts the audio for each option in turn.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.media.MediaPlayer
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView

class LottieAudioCompletionListener(
        val choiceView: QChoiceNoBoardView,
        val lottieView: LottieAnimationView?
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        XLog.debug(
                "QChoiceNoBoardView",
                "OnCompletion() called with qChoiceVoiceFilePath = [${choiceView.qChoiceVoiceFilePath}]"
        )
        MediaUtil.releasePlayer()
        lottieView?.cancelAnimation()
        // Posting to the option view makes the option audio start from the view's UI queue, after
        // this callback returns and the player has been released.
        choiceView.findViewById<CommonChoiceOptionView>(R.id.optionView)
                .post(ChoiceOptionPostRunnable(this))
    }
}
