/*
 * Waits for the magic stone animation to end, moves the stone view down by 50 dp and, one second
 * later, runs the choice view's result runnable through MagicStoneEndRunnable.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import me.jessyan.autosize.utils.AutoSizeUtils

class MagicStoneAnimatorListener(val choiceView: QChoiceNoBoardView) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        XLog.debug("QChoiceNoBoardView", "magicStoneView onAnimationEnd() called")
        // The listener removes itself first, so replaying the same view later does not schedule
        // the result step a second time.
        choiceView.findViewById<LottieAnimationView>(R.id.magicStoneViewQues).removeAnimatorListener(this)
        choiceView.findViewById<LottieAnimationView>(R.id.magicStoneViewQues).translationY =
                AutoSizeUtils.dp2px(choiceView.context, 50f).toFloat()
        // Nothing is scheduled if questionHandler is null.
        choiceView.questionHandler?.postDelayed(MagicStoneEndRunnable(this), 1000)
    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        XLog.debug("QChoiceNoBoardView", "onAnimationStart")
    }
}
