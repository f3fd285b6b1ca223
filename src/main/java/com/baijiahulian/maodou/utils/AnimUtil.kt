package com.baijiahulian.maodou.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

/**
 * Each helper builds a fresh AnimatorSet on every call and starts it immediately, with no handle
 * returned. Overlapping calls on one view therefore run concurrently on the same properties.
 */
object AnimUtil{

    // leave from right
    fun leaveFromRight(context: Context?, view: View, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", 0f, uiWidth(context).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        // The set's duration overrides each child's own duration, so both animators run for 360 ms
        // together.
        animatorSet.duration = 360
        animatorSet.playTogether(tx,al)
        animatorSet.addListener(LeaveFromRightListener(animatorSet, view, callback))
        animatorSet.start()
    }

    // enter from right
    fun enterFromRight(context: Context?, view: View, interpolator: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // The entry starts a quarter of the UI width to the right, for example 1080 / 4f = 270f,
        // rather than fully off-screen. The alpha fade covers the remaining jump.
        val tx = ObjectAnimator.ofFloat(view, "translationX", uiWidth(context) / 4f, 0f)
        val al = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        animatorSet.duration = 240
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This replaces the LinearInterpolator assigned above. The Int is an interpolator
            // resource id, and only tx gets it; alpha stays linear.
            tx.interpolator = AnimationUtils.loadInterpolator(context, interpolator)
        } else {
            tx.interpolator = AccelerateDecelerateInterpolator()
        }
        // Both animators start together and, because of the shared set duration, finish together
        // after 240 ms.
        animatorSet.playTogether(tx, al)
        animatorSet.addListener(EnterFromRightListener(animatorSet,callback))
        animatorSet.start()
    }

    // leave from left
    fun leaveFromLeft(context: Context?, view: View, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", 0f, uiWidth(context).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.1f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        animatorSet.duration = 200
        animatorSet.playTogether(tx,al)
        animatorSet.addListener(LeaveFromLeftListener(animatorSet, view, callback))
        animatorSet.start()
    }

    // enter from left
    fun enterFromLeft(context: Context?, view: View, interpolator: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", -uiWidth(context)/ 4f, 0f)
        val al = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        animatorSet.duration = 240
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tx.interpolator = AnimationUtils.loadInterpolator(context, interpolator)
        } else {
            tx.interpolator = AccelerateDecelerateInterpolator()
        }
        animatorSet.playTogether(tx,al)
        animatorSet.addListener(EnterFromRightWithInterpolatorListener(animatorSet, callback))
        animatorSet.start()
    }

    // leave to right
    fun leaveToRight(context: Context?, view: View, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", 0f, uiWidth(context).toFloat())
        animatorSet.play(tx)
        // A set-level interpolator is pushed onto every child animator, overriding any
        // interpolator set on tx.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 200
        animatorSet.addListener(LeaveFromLeftListener(animatorSet, view, callback))
        animatorSet.start()
    }

    // enter from right with interpolator
    fun enterFromRightWithInterpolator(context: Context?, view: View, interpolator: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", uiWidth(context).toFloat(), 0f)
        animatorSet.play(tx)
        // No set-level interpolator is set here, so the one assigned to tx below stays in effect.
        animatorSet.duration = 300
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tx.interpolator = AnimationUtils.loadInterpolator(context, interpolator)
        } else {
            tx.interpolator = AccelerateDecelerateInterpolator()
        }
        animatorSet.addListener(EnterFromRightWithInterpolatorListener(animatorSet, callback))
        animatorSet.start()
    }

    // enter from bottom
    fun enterFromBottom(view: View, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // Single-value animators start from the view's current translationY and alpha, so the
        // caller must place and fade the view beforehand. If it is already at 0 and 1, nothing
        // visibly moves.
        val ty = ObjectAnimator.ofFloat(view, "translationY", 0f)
        val al = ObjectAnimator.ofFloat(view, "alpha", 1f)
        animatorSet.playTogether(ty, al)
        animatorSet.interpolator = LinearOutSlowInDecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.addListener(EnterFromBottomListener(animatorSet, callback))
        animatorSet.start()
    }

    // leave from bottom
    fun leaveFromBottom(view: View, y: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // Integer division happens before the float conversion: y = 1000 gives 333f, and y = 2
        // gives 0f. The start is the current translationY.
        val ty = ObjectAnimator.ofFloat(view, "translationY", (y / 3).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 0f)
        animatorSet.playTogether(ty, al)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 100
        animatorSet.addListener(LeaveFromBottomListener(animatorSet, callback))
        animatorSet.start()
    }

    // enter from top
    fun enterFromTop(view: View, y: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // The single-value animator below reads its start from the current translationY, so this
        // preset makes it run from -y/3 to 0. Kotlin reads -y / 3 as (-y) / 3 with integer
        // truncation: y = 1000 gives -333f.
        view.translationY = (-y / 3).toFloat()
        val ty = ObjectAnimator.ofFloat(view, "translationY", 0f)
        animatorSet.play(ty)
        animatorSet.interpolator = LinearOutSlowInDecelerateInterpolator()
        animatorSet.duration = 100
        animatorSet.addListener(EnterFromTopListener(animatorSet, callback))
        animatorSet.start()
    }

    // leave from top
    fun leaveFromTop(view: View, y: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // Same truncating division as leaveFromBottom, negated, so the view drifts upward by a
        // third of y while it fades out.
        val ty = ObjectAnimator.ofFloat(view, "translationY", (-y / 3).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 0f)
        animatorSet.playTogether(ty, al)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 100
        animatorSet.addListener(LeaveFromTopListener(animatorSet,view, callback))
        animatorSet.start()
    }

    // listeners that forward start/end to the callback and detach themselves when the animation ends
    class LeaveFromRightListener(private val animatorSet: AnimatorSet, private val view: View, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        /**
         * On Android, cancel() calls onAnimationCancel and then onAnimationEnd. This cleanup and
         * callback?.onAnimEnd() therefore run for cancelled animations too.
         */
        override fun onAnimationEnd(animation: Animator) {
            // Detaching means a later start() of the same set will not notify the callback a
            // second time.
            animatorSet.removeListener(this@LeaveFromRightListener)
            resetLeaveFromLeft(view)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class LeaveFromLeftListener(private val animatorSet: AnimatorSet, private val view: View, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@LeaveFromLeftListener)
            resetLeaveFromLeft(view)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class EnterFromRightListener(private val animatorSet: AnimatorSet, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@EnterFromRightListener)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class EnterFromRightWithInterpolatorListener(private val animatorSet: AnimatorSet, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@EnterFromRightWithInterpolatorListener)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class EnterFromBottomListener(private val animatorSet: AnimatorSet, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@EnterFromBottomListener)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class LeaveFromBottomListener(private val animatorSet: AnimatorSet, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@LeaveFromBottomListener)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Unlike the others, this listener is bound to a single ObjectAnimator rather than an
     * AnimatorSet. It must be added to that same animator for the self-removal to take effect.
     */
    class HideAlphaAnimListener(private val animator: ObjectAnimator, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            this@HideAlphaAnimListener.animator.removeListener(this@HideAlphaAnimListener)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class EnterFromTopListener(private val animatorSet: AnimatorSet, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@EnterFromTopListener)
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    class LeaveFromTopListener(private val animatorSet: AnimatorSet,private val view: View, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@LeaveFromTopListener)
            // Restores the resting alpha and position before notifying the callback, so the view
            // is visible and in place again once it runs.
            view.alpha = 1f
            view.translationY = 0f
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }
}
