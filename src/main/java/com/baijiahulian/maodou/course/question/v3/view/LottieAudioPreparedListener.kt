/*
 * Starts the speaker Lottie animation once the audio player is prepared, so sound and animation
 * begin together; a null view turns every step into a no-op.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.media.MediaPlayer
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue

class LottieAudioPreparedListener(
        val view: LottieAnimationView?
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        view?.imageAssetsFolder = "images"
        view?.setAnimation("lottie_speaker.json")
        view?.playAnimOnViewWithoutSystemScaleValue(view)
    }
}
