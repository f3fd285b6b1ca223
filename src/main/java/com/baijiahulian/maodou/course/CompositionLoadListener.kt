/*
 * Once a Lottie composition finishes loading, starts the supplied animator and plays a sound, so
 * neither begins before the animation data is ready.
 */
package com.baijiahulian.maodou.course

import android.animation.ValueAnimator
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.baijiahulian.maodou.utils.MediaUtil

class CompositionLoadListener(private val animator: ValueAnimator) : LottieOnCompositionLoadedListener {

    override fun onCompositionLoaded(composition: LottieComposition) {
        animator.start()
        MediaUtil.playMp3("recite_progress_come.mp3", 1)
    }
}
