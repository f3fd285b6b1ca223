/*
 * Hosts two Lottie views for the card box, a collect animation and a breath animation.
 * startCollectAnime swaps the breath view for the collect view. When the collect animation ends,
 * the listener brings the breath view back and notifies the parent root view, whose reference is
 * taken on attachment. onPause cancels both animations.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.box

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.view.LayoutInflater
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.ext.playAnimWithoutSystemScaleValue
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.QWordCardsCollectRootView

class QWordCardsCollectCardBox @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    private lateinit var rootView: QWordCardsCollectRootView

    /**
     * Only the end callback acts; start, cancel and repeat are ignored.
     */
    private val animationListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            showBreathView()
            // rootView must already be set by onAttachedToWindow, or this throws
            // UninitializedPropertyAccessException.
            rootView.onCollectAnimationEnd()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

    }

    private val breathAnimator: LottieAnimationView
    private val collectAnimator: LottieAnimationView

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_question_word_cards_collect_card_box_view, this)
        breathAnimator = findViewById(R.id.breath)
        collectAnimator = findViewById(R.id.collect)
        // Registered once here, so every completed collect run restores the breath view.
        collectAnimator.addAnimatorListener(animationListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rootView = parent as QWordCardsCollectRootView
    }

    private fun showBreathView() {
        breathAnimator.visibility = View.VISIBLE
        breathAnimator.playAnimWithoutSystemScaleValue()
    }

    fun startCollectAnime() {
        collectAnimator.playAnimWithoutSystemScaleValue()
        collectAnimator.visibility = View.VISIBLE
        // Breath stays stopped and hidden while collect plays and returns only through the end
        // listener or startBreath.
        breathAnimator.cancelAnimation()
        breathAnimator.visibility = View.GONE
    }

    fun startBreath() {
        showBreathView()
    }

    fun onPause() {
        collectAnimator.cancelAnimation()
        breathAnimator.cancelAnimation()
    }
}
