/*
 * Ends the magic-stone display immediately. It pauses the Lottie, hides the same four views
 * MagicStoneLottieAnimatorListener hides after the animation ends, and calls
 * doGoneWhenMagicLottieFinished directly, without the one-second delay used there.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.R

internal class ShowMagicStoneLottieRunnable(private val container: QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        container.findViewById<LottieAnimationView>(R.id.magicStoneView).pauseAnimation()
        container.findViewById<View>(R.id.magicStoneBg).visibility = View.GONE
        container.findViewById<LottieAnimationView>(R.id.magicStoneView).visibility = View.GONE
        container.findViewById<LottieAnimationView>(R.id.magicStoneAdd).visibility = View.GONE
        container.findViewById<ImageView>(R.id.magicStoneLimit).visibility = View.GONE
        container.doGoneWhenMagicLottieFinished()
    }
}
