/*
 * Slides, fades, scales, bounces and shakes Android Views, mostly for moving screens or panels in
 * and out. Each helper builds fresh ObjectAnimators (or a TranslateAnimation/RotateAnimation for
 * the shakes), starts them, and reports back through an optional TransferAnimListener. The nested
 * listener classes and the anonymous AnimatorListenerAdapters forward start and end to that
 * callback and then detach from the animator that owns them. Slide distances come from the screen
 * size via ScreenUtils, from the view's visible rect, or from a caller-supplied y. Some exits put
 * the view back at rest when they finish, while others leave it moved or transparent, so the
 * caller decides whether to hide or restore it.
 */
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
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnticipateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import com.ixtavan.ei.common.utils.dp2px
import me.jessyan.autosize.utils.ScreenUtils

/**
 * Holds no state, so each call runs on its own. Two calls on the same view can run at the same
 * time and fight over the same properties.
 */
object AnimUtil{

    // the screen width in pixels, taken from the context's display
    private fun uiWidth(context: Context?): Int = ScreenUtils.getScreenSize(context)[0]

    // leave from right
    fun leaveFromRight(context: Context?, view: View, callback: TransferAnimListener?) {
        // Moves the view one full screen width to the right while fading it out, both linearly
        // over 360 ms. For example, on a 1080 px wide screen translationX goes from 0 to 1080 and
        // alpha goes from 1 to 0.
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", 0f, uiWidth(context).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        // A duration set on the AnimatorSet overrides the durations of its children, so both tx
        // and al last 360 ms.
        animatorSet.duration = 360
        animatorSet.playTogether(tx,al)
        // When the run ends, LeaveFromRightListener snaps translationX back to 0 but leaves alpha
        // at 0. The view ends up in place and invisible.
        animatorSet.addListener(LeaveFromRightListener(animatorSet, view, callback))
        animatorSet.start()
    }

    // enter from right
    fun enterFromRight(context: Context?, view: View, interpolator: Int, callback: TransferAnimListener?) {
        // Starts a quarter screen to the right and settles at 0 while alpha rises from 0.1 to 1
        // over 240 ms. For example, on a 1080 px screen translationX goes from 270 to 0.
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", uiWidth(context) / 4f, 0f)
        val al = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        animatorSet.duration = 240
        // On API 21 and above, the translation uses the interpolator resource id passed in
        // `interpolator`, loaded through `context`. Below that it falls back to
        // AccelerateDecelerateInterpolator, and the alpha stays linear in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tx.interpolator = AnimationUtils.loadInterpolator(context, interpolator)
        } else {
            tx.interpolator = AccelerateDecelerateInterpolator()
        }
        animatorSet.playTogether(tx, al)
        animatorSet.addListener(EnterFromRightListener(animatorSet,callback))
        animatorSet.start()
    }

    // leave from left
    fun leaveFromLeft(context: Context?, view: View, callback: TransferAnimListener?) {
        // Despite its name, this also moves toward positive X, from 0 to the screen width. It is
        // shorter than leaveFromRight (200 ms) and fades only to 0.1 instead of 0.
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", 0f, uiWidth(context).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.1f)
        tx.interpolator = LinearInterpolator()
        al.interpolator = LinearInterpolator()
        animatorSet.duration = 200
        animatorSet.playTogether(tx,al)
        // At the end the listener snaps translationX back to 0. Alpha stays at 0.1.
        animatorSet.addListener(LeaveFromLeftListener(animatorSet, view, callback))
        animatorSet.start()
    }

    // enter from left
    fun enterFromLeft(context: Context?, view: View, interpolator: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // `-uiWidth(context)` is negated as an Int and then divided as a float. On a 1080 px
        // screen this gives -270f, so the view enters from a quarter screen to the left.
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
        // Only forwards start and end. Translation and alpha are left at their final values of 0
        // and 1.
        animatorSet.addListener(EnterFromRightWithInterpolatorListener(animatorSet, callback))
        animatorSet.start()
    }

    // leave to right
    fun leaveToRight(context: Context?, view: View, callback: TransferAnimListener?) {
        // Translation only, with no alpha change. The view moves one screen width right over 200
        // ms, linearly.
        val animatorSet = AnimatorSet()
        val tx = ObjectAnimator.ofFloat(view, "translationX", 0f, uiWidth(context).toFloat())
        animatorSet.play(tx)
        // An interpolator set on the AnimatorSet is applied to every child, so it replaces tx's
        // default interpolator.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 200
        // Reuses LeaveFromLeftListener, so the view jumps back to translationX 0 when the slide
        // finishes.
        animatorSet.addListener(LeaveFromLeftListener(animatorSet, view, callback))
        animatorSet.start()
    }

    // enter from right with interpolator
    fun enterFromRightWithInterpolator(context: Context?, view: View, interpolator: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // Enters from a full screen width to the right (for example 1080 → 0) over 300 ms. Alpha
        // is not touched, so the view must already be opaque to be seen.
        val tx = ObjectAnimator.ofFloat(view, "translationX", uiWidth(context).toFloat(), 0f)
        animatorSet.play(tx)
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
        // With a single value, ObjectAnimator starts from the property's current value when the
        // run begins. This brings the view back from wherever a previous leaveFromBottom left it,
        // to translationY 0 and alpha 1.
        val ty = ObjectAnimator.ofFloat(view, "translationY", 0f)
        val al = ObjectAnimator.ofFloat(view, "alpha", 1f)
        animatorSet.playTogether(ty, al)
        animatorSet.interpolator = LinearOutSlowInInterpolator()
        animatorSet.duration = 250
        animatorSet.addListener(EnterFromBottomListener(animatorSet, callback))
        animatorSet.start()
    }

    // leave from bottom
    fun leaveFromBottom(view: View, y: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // `y / 3` is integer division before the float conversion. For y = 1000 the view drops by
        // 333 px, not 333.33, while it fades to 0 over 100 ms.
        val ty = ObjectAnimator.ofFloat(view, "translationY", (y / 3).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 0f)
        animatorSet.playTogether(ty, al)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 100
        // The view stays shifted down and transparent afterward. Only enterFromBottom or the
        // caller brings it back.
        animatorSet.addListener(LeaveFromBottomListener(animatorSet, callback))
        animatorSet.start()
    }

    // enter from top
    fun enterFromTop(view: View, y: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // `-y / 3` negates first and then truncates toward zero. For y = 1000 the view is placed
        // at -333 right away, before the animation starts, so it never shows at its resting spot
        // first.
        view.translationY = (-y / 3).toFloat()
        // Only translationY is animated. The view's current alpha and visibility are kept as they
        // are.
        val ty = ObjectAnimator.ofFloat(view, "translationY", 0f)
        animatorSet.play(ty)
        animatorSet.interpolator = LinearOutSlowInInterpolator()
        animatorSet.duration = 100
        animatorSet.addListener(EnterFromTopListener(animatorSet, callback))
        animatorSet.start()
    }

    // leave from top
    fun leaveFromTop(view: View, y: Int, callback: TransferAnimListener?) {
        val animatorSet = AnimatorSet()
        // Moves up by a third of y (for example -333 for y = 1000) while fading to 0 over 100 ms.
        val ty = ObjectAnimator.ofFloat(view, "translationY", (-y / 3).toFloat())
        val al = ObjectAnimator.ofFloat(view, "alpha", 0f)
        animatorSet.playTogether(ty, al)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 100
        // LeaveFromTopListener puts the view back at alpha 1 and translationY 0 at the end. It
        // reappears in place unless the callback hides it.
        animatorSet.addListener(LeaveFromTopListener(animatorSet,view, callback))
        animatorSet.start()
    }

    // listeners that forward start/end to the callback and detach themselves when the animation ends
    class LeaveFromRightListener(private val animatorSet: AnimatorSet, private val view: View, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            // Removing itself drops the set's reference to this listener, and through it to the
            // view and callback, once the run is over.
            animatorSet.removeListener(this@LeaveFromRightListener)
            // resetLeaveFromLeft plays a zero-length translation ending at 0, so the view returns
            // to its layout position. Alpha keeps whatever value the exit left.
            resetLeaveFromLeft(view)
            callback?.onAnimEnd()
        }

        /**
         * Cancel is not forwarded separately. On cancel, Android's Animator calls onAnimationEnd
         * after onAnimationCancel, so the reset and onAnimEnd still happen.
         */
        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Shared by leaveFromLeft and leaveToRight. It behaves the same as LeaveFromRightListener: it
     * forwards start, and at the end it detaches, snaps translationX to 0 and calls onAnimEnd.
     */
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

    /**
     * Used by enterFromRight(context, ...). It only forwards start and end and detaches itself,
     * because the enter already finishes with the view at rest.
     */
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

    /**
     * Used by both enterFromLeft and enterFromRightWithInterpolator(context, ...). It has the same
     * plain forward-and-detach behavior.
     */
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

    /**
     * Forwards start and end for enterFromBottom and detaches when the run ends.
     */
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

    /**
     * Forwards start and end for leaveFromBottom(view, y, callback). It does not restore the view,
     * so the view stays shifted and transparent.
     */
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
     * Works like the others but holds a single ObjectAnimator instead of an AnimatorSet. It
     * removes itself from that animator when the run ends.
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

    /**
     * Forwards start and end for enterFromTop(view, y, callback) and detaches itself at the end.
     */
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

    /**
     * The only nested listener that restores alpha as well as translation. This lets a hidden
     * panel be shown again later without another enter animation.
     */
    class LeaveFromTopListener(private val animatorSet: AnimatorSet,private val view: View, private val callback: TransferAnimListener?) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            callback?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            animatorSet.removeListener(this@LeaveFromTopListener)
            // Both values are reset before onAnimEnd runs, so the callback sees the view already
            // back at rest.
            view.alpha = 1f
            view.translationY = 0f
            callback?.onAnimEnd()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Plays a squash, jump and bounce on view1 and view2, and on view3 if given, all with the same
     * timeline. From 0 to 250 ms the view dips 5 px and squashes (scaleY 0.97, scaleX 1.01). From
     * 250 to 750 ms it rises to -30 px and stretches (scaleY 1.05, scaleX 0.98). From 750 ms it
     * bounces back to 0 over 1000 ms while scale returns to 1 by 1250 ms. The whole run lasts 1750
     * ms.
     */
    fun startJumpAnim(view1: View, view2: View, view3: View?) {
        var text = view1
        var icon = view2
        // clearAnimation stops only view animations, such as the shakes below. Property animators
        // from an earlier startJumpAnim keep running alongside the new ones.
        text.clearAnimation()
        icon.clearAnimation()
        val animatorTextTranslateSmall = ObjectAnimator.ofFloat(text, "translationY", 0f, 5f)
        animatorTextTranslateSmall.interpolator = DecelerateInterpolator()
        animatorTextTranslateSmall.duration = 250
        // Starts at 5, where the dip ends, so there is no jump in position between the two stages.
        val animatorTextTranslateUp = ObjectAnimator.ofFloat(text, "translationY", 5f, -30f)
        animatorTextTranslateUp.interpolator = AccelerateDecelerateInterpolator()
        animatorTextTranslateUp.startDelay = 250
        animatorTextTranslateUp.duration = 500
        val animatorTextTranslateRestore = ObjectAnimator.ofFloat(text, "translationY", -30f, 0f)
        animatorTextTranslateRestore.interpolator = BounceInterpolator()
        // 250 + 500 = 750 ms, the moment the rise ends, so the restore begins exactly where the
        // upward move stops.
        animatorTextTranslateRestore.startDelay = 250 + 500
        // Runs twice as long as the scale restore so BounceInterpolator has room for its rebounds.
        // The translation settles at 1750 ms, after the scale has already reached 1.
        animatorTextTranslateRestore.duration = 1000
        val animatorTextScaleSmallY = ObjectAnimator.ofFloat(text, "scaleY", 1f, 0.97f)
        animatorTextScaleSmallY.duration = 250
        val animatorTextScaleUpY = ObjectAnimator.ofFloat(text, "scaleY", 0.97f, 1.05f)
        animatorTextScaleUpY.startDelay = 250
        animatorTextScaleUpY.duration = 500
        val animatorTextScaleRestoreY = ObjectAnimator.ofFloat(text, "scaleY", 1.05f, 1f)
        animatorTextScaleRestoreY.startDelay = 250 + 500
        animatorTextScaleRestoreY.duration = 500
        val animatorTextScaleSmallX = ObjectAnimator.ofFloat(text, "scaleX", 1f, 1.01f)
        animatorTextScaleSmallX.duration = 250
        val animatorTextScaleUpX = ObjectAnimator.ofFloat(text, "scaleX", 1.01f, 0.98f)
        animatorTextScaleUpX.startDelay = 250
        animatorTextScaleUpX.duration = 500
        val animatorTextScaleRestoreX = ObjectAnimator.ofFloat(text, "scaleX", 0.98f, 1f)
        animatorTextScaleRestoreX.startDelay = 250 + 500
        animatorTextScaleRestoreX.duration = 500

        val animatorIconTranslateSmall = ObjectAnimator.ofFloat(icon, "translationY", 0f, 5f)
        animatorIconTranslateSmall.interpolator = DecelerateInterpolator()
        animatorIconTranslateSmall.duration = 250
        val animatorIconTranslateUp = ObjectAnimator.ofFloat(icon, "translationY", 5f, -30f)
        animatorIconTranslateUp.interpolator = AccelerateDecelerateInterpolator()
        animatorIconTranslateUp.startDelay = 250
        animatorIconTranslateUp.duration = 500
        val animatorIconTranslateRestore = ObjectAnimator.ofFloat(icon, "translationY", -30f, 0f)
        animatorIconTranslateRestore.interpolator = BounceInterpolator()
        animatorIconTranslateRestore.startDelay = 250 + 500
        animatorIconTranslateRestore.duration = 1000
        val animatorIconScaleSmallY = ObjectAnimator.ofFloat(icon, "scaleY", 1f, 0.97f)
        animatorIconScaleSmallY.duration = 250
        val animatorIconScaleUpY = ObjectAnimator.ofFloat(icon, "scaleY", 0.97f, 1.05f)
        animatorIconScaleUpY.startDelay = 250
        animatorIconScaleUpY.duration = 500
        val animatorIconScaleRestoreY = ObjectAnimator.ofFloat(icon, "scaleY", 1.05f, 1f)
        animatorIconScaleRestoreY.startDelay = 250 + 500
        animatorIconScaleRestoreY.duration = 500
        val animatorIconScaleSmallX = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 1.01f)
        animatorIconScaleSmallX.duration = 250
        val animatorIconScaleUpX = ObjectAnimator.ofFloat(icon, "scaleX", 1.01f, 0.98f)
        animatorIconScaleUpX.startDelay = 250
        animatorIconScaleUpX.duration = 500
        val animatorIconScaleRestoreX = ObjectAnimator.ofFloat(icon, "scaleX", 0.98f, 1f)
        animatorIconScaleRestoreX.startDelay = 250 + 500
        animatorIconScaleRestoreX.duration = 500

        // All animators are played together. The staging comes only from each child's startDelay,
        // so the set itself gets no duration. A set-level duration would override the children's
        // different lengths.
        var animatorSet = AnimatorSet()
        // view3 is optional. When it is null only the text and icon animators are added, and their
        // timeline is unchanged.
        if (view3 != null) {
            view3.clearAnimation()
            val animatorShadowTranslateSmall = ObjectAnimator.ofFloat(view3, "translationY", 0f, 5f)
            animatorShadowTranslateSmall.interpolator = DecelerateInterpolator()
            animatorShadowTranslateSmall.duration = 250
            val animatorShadowTranslateUp = ObjectAnimator.ofFloat(view3, "translationY", 5f, -30f)
            animatorShadowTranslateUp.interpolator = AccelerateDecelerateInterpolator()
            animatorShadowTranslateUp.startDelay = 250
            animatorShadowTranslateUp.duration = 500
            val animatorShadowTranslateRestore = ObjectAnimator.ofFloat(view3, "translationY", -30f, 0f)
            animatorShadowTranslateRestore.interpolator = BounceInterpolator()
            animatorShadowTranslateRestore.startDelay = 250 + 500
            animatorShadowTranslateRestore.duration = 1000
            val animatorShadowScaleSmallY = ObjectAnimator.ofFloat(view3, "scaleY", 1f, 0.97f)
            animatorShadowScaleSmallY.duration = 250
            val animatorShadowScaleUpY = ObjectAnimator.ofFloat(view3, "scaleY", 0.97f, 1.05f)
            animatorShadowScaleUpY.startDelay = 250
            animatorShadowScaleUpY.duration = 500
            val animatorShadowRestoreY = ObjectAnimator.ofFloat(view3, "scaleY", 1.05f, 1f)
            animatorShadowRestoreY.startDelay = 250 + 500
            animatorShadowRestoreY.duration = 500
            val animatorShadowScaleSmallX = ObjectAnimator.ofFloat(view3, "scaleX", 1f, 1.01f)
            animatorShadowScaleSmallX.duration = 250
            val animatorShadowScaleUpX = ObjectAnimator.ofFloat(view3, "scaleX", 1.01f, 0.98f)
            animatorShadowScaleUpX.startDelay = 250
            animatorShadowScaleUpX.duration = 500
            val animatorShadowScaleRestoreX = ObjectAnimator.ofFloat(view3, "scaleX", 0.98f, 1f)
            animatorShadowScaleRestoreX.startDelay = 250 + 500
            animatorShadowScaleRestoreX.duration = 500
            animatorSet.playTogether(animatorShadowTranslateSmall, animatorShadowTranslateUp, animatorShadowTranslateRestore, animatorShadowScaleSmallY,
                    animatorShadowScaleUpY, animatorShadowRestoreY, animatorShadowScaleSmallX, animatorShadowScaleUpX, animatorShadowScaleRestoreX,
                    animatorTextTranslateSmall, animatorTextTranslateUp, animatorTextTranslateRestore, animatorTextScaleSmallY, animatorTextScaleUpY,
                    animatorTextScaleRestoreY, animatorTextScaleSmallX, animatorTextScaleUpX, animatorTextScaleRestoreX, animatorIconTranslateSmall, animatorIconTranslateUp,
                    animatorIconTranslateRestore, animatorIconScaleSmallY, animatorIconScaleUpY, animatorIconScaleRestoreY, animatorIconScaleSmallX,
                    animatorIconScaleUpX, animatorIconScaleRestoreX)
        } else {
            animatorSet.playTogether(animatorTextTranslateSmall, animatorTextTranslateUp, animatorTextTranslateRestore, animatorTextScaleSmallY, animatorTextScaleUpY,
                    animatorTextScaleRestoreY, animatorTextScaleSmallX, animatorTextScaleUpX, animatorTextScaleRestoreX, animatorIconTranslateSmall, animatorIconTranslateUp,
                    animatorIconTranslateRestore, animatorIconScaleSmallY, animatorIconScaleUpY, animatorIconScaleRestoreY, animatorIconScaleSmallX,
                    animatorIconScaleUpX, animatorIconScaleRestoreX)
        }
        // No listener is attached, so callers cannot learn when the 1750 ms run ends.
        animatorSet.start()
    }

    fun scale50To100(view: View) {
        // Grows the view from 0.2 to full size in both axes over 500 ms. The set's default
        // ValueAnimator interpolator applies (accelerate then decelerate).
        val animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1f)
        val animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorX, animatorY)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * Lets callers shake with no listener. Because the four-argument overload has no default for
     * listener, a call with only a view resolves here.
     */
    fun startLeftAndRightShake(view: View, distance: Float = 2f.dp2px().toFloat(), duration: Long = 30) {
        startLeftAndRightShake(view, distance, duration, null)
    }

    fun startLeftAndRightShake(view: View, distance: Float = 2f.dp2px().toFloat(), duration: Long = 30, listener: TransferAnimListener?) {
        // Distance is in pixels; the default 2 dp is converted with dp2px. OvershootInterpolator
        // carries each stroke slightly past `distance` before easing back.
        val animAbsoluteX = TranslateAnimation(0f, distance, 0f, 0f)
        animAbsoluteX.interpolator = OvershootInterpolator()
        animAbsoluteX.duration = duration
        // repeatCount 5 with REVERSE gives six strokes: out, back, out, back, out, back. The view
        // ends at its start, and with the 30 ms default the shake takes about 180 ms.
        animAbsoluteX.repeatCount = 5
        animAbsoluteX.repeatMode = Animation.REVERSE
        // Only the end is forwarded. onAnimStart is never called for this shake.
        animAbsoluteX.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                listener?.onAnimEnd()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        // A view Animation changes only how the view is drawn. translationX and the layout
        // position are left unchanged.
        view.startAnimation(animAbsoluteX)
    }

    fun startShakeByViewAnim(view: View?, shakeDegrees: Float, duration: Long) {
        startShakeByViewAnim(view, shakeDegrees, duration, null)
    }

    /**
     * A null view returns at once and never calls the listener, so a caller waiting on onAnimEnd
     * would wait forever.
     */
    fun startShakeByViewAnim(view: View?, shakeDegrees: Float, duration: Long, listener: TransferAnimListener?) {
        if (view == null) {
            return
        }
        // Rocks the view from +shakeDegrees to -shakeDegrees around its centre, because both
        // pivots are 0.5 of the view's own size.
        val shakeAnim: Animation = RotateAnimation(shakeDegrees, -shakeDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        shakeAnim.duration = duration
        shakeAnim.repeatMode = Animation.REVERSE
        // repeatCount 3 with REVERSE gives four swings. For example, a duration of 100 ms makes a
        // 400 ms shake that ends back at +shakeDegrees, and then the rotation clears because
        // fillAfter is not set.
        shakeAnim.repeatCount = 3
        shakeAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Clears the listener first, so the anonymous object and the captured callback are
                // released before onAnimEnd runs.
                shakeAnim.setAnimationListener(null)
                listener?.onAnimEnd()
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        view?.startAnimation(shakeAnim)
    }

    /**
     * Drops the view in from half a screen above while fading it in over 500 ms. For example, with
     * a 1920 px tall screen translationY goes from -960 to 0. OvershootInterpolator pushes it
     * slightly past 0 before it settles.
     */
    fun enterFromTop(view: View, listener: TransferAnimListener?) {
        // Forces VISIBLE first, because an animation on a GONE or INVISIBLE view would not be
        // seen.
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val transAnim = ObjectAnimator.ofFloat(view, "translationY", -(ScreenUtils.getScreenSize(view.context)[1] / 2).toFloat(), 0f)
        val animationSet = AnimatorSet()
        animationSet.play(transAnim).with(alphaAnim)
        animationSet.duration = 500
        animationSet.interpolator = OvershootInterpolator()
        animationSet.start()
        // The listener is added after start(). Its end callback still arrives because the 500 ms
        // run ends on a later frame, but onAnimStart is never sent from this helper.
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
    }

    /**
     * Moves the view up until its visible bottom edge reaches the top of the global coordinate
     * space, while fading it out. For example, a visible rect bottom of 600 gives translationY 0 →
     * -600.
     */
    fun leaveFromTop(view: View, listener: TransferAnimListener?) {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        val globalRect = Rect()
        view.getGlobalVisibleRect(globalRect)
        val transAnim = ObjectAnimator.ofFloat(view, "translationY", 0f, -(globalRect.bottom.toFloat()))
        val animationSet = AnimatorSet()
        animationSet.play(transAnim).with(alphaAnim)
        animationSet.duration = 500
        // AnticipateInterpolator first moves the view slightly downward before it flies up.
        animationSet.interpolator = AnticipateInterpolator()
        animationSet.start()
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                // The view is left shifted and transparent. Restoring it is up to the caller.
                listener?.onAnimEnd()
            }
        })
    }

    fun enterFromBottom(view: View) {
        // Forwards to the (view, callback) overload with no listener. That overload animates
        // translationY back to 0 and alpha back to 1.
        enterFromBottom(view, null)
    }

    fun leaveFromBottom(view: View) {
        // A null literal matches the TransferAnimListener? overload, so this reaches the
        // screen-height-based exit, not the y-based one.
        leaveFromBottom(view, null)
    }

    fun leaveFromBottom(view: View, listener: TransferAnimListener?) {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        val globalRect = Rect()
        view.getGlobalVisibleRect(globalRect)
        // This is the distance from the view's visible top to the bottom of the screen. For
        // example, 1920 - 1500 = 420, so the view slides down until its top reaches the screen's
        // bottom edge.
        val height = ScreenUtils.getScreenSize(view.context)[1].toFloat() - (globalRect.top.toFloat())
        val transAnim = ObjectAnimator.ofFloat(view, "translationY", 0f, height)
        val animationSet = AnimatorSet()
        animationSet.play(transAnim).with(alphaAnim)
        animationSet.duration = 500
        // As in leaveFromTop, the view first pulls back upward slightly before it drops.
        animationSet.interpolator = AnticipateInterpolator()
        animationSet.start()
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
    }

    fun leaveFromLeft(view: View, listener: TransferAnimListener?) {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f) // 向左划出不需要透明度渐变了
        // Slides the view one full screen width to the left, so on a 1080 px screen translationX
        // goes from 0 to -1080.
        val transAnim = ObjectAnimator.ofFloat(view, "translationX", 0f, -(ScreenUtils.getScreenSize(view.context)[0].toFloat()))
        val animationSet = AnimatorSet()
        // Only the translation is played, so the view ends off-screen at its current alpha.
        animationSet.play(transAnim)
        animationSet.duration = 500
        animationSet.interpolator = AnticipateInterpolator()
        animationSet.start()
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
    }

    fun resetLeaveFromLeft(view: View) {
        resetLeaveFromLeft(view, null)
    }

    /**
     * Snaps the view back to translationX 0 with no visible motion. The duration is 0, so the run
     * goes straight to its end value.
     */
    fun resetLeaveFromLeft(view: View, listener: TransferAnimListener?) {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)// 向左划出不需要透明度渐变了
        val transAnim = ObjectAnimator.ofFloat(view, "translationX", -(ScreenUtils.getScreenSize(view.context)[0].toFloat()), 0f)
        val animationSet = AnimatorSet()
        animationSet.play(transAnim)
        animationSet.duration = 0
        animationSet.interpolator = AnticipateInterpolator()
        // The listener is attached before start(), so it is registered in time even for a
        // zero-length run.
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
        animationSet.start()
    }

    /**
     * Slides the view one screen width to the right over 500 ms using the interpolator the caller
     * passes in. Alpha is not animated and the view is not restored.
     */
    fun leaveFromRight(view: View, interpolator: Interpolator, listener: TransferAnimListener?) {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f) // 向右划出不需要透明度渐变了
        val transAnim = ObjectAnimator.ofFloat(view, "translationX", 0f, ScreenUtils.getScreenSize(view.context)[0].toFloat())
        val animationSet = AnimatorSet()
        animationSet.play(transAnim)
        animationSet.duration = 500
        animationSet.interpolator = interpolator
        animationSet.start()
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
    }

    fun enterFromRight(view: View) {
        enterFromRight(view, null)
    }

    fun enterFromRight(view: View, listener: TransferAnimListener?) {
        // The default enter uses OvershootInterpolator, so the view lands slightly past its
        // resting spot and then settles.
        enterFromRightWithInterpolator(view, OvershootInterpolator(), listener)
    }

    /**
     * Makes the view visible, then slides it in from one screen width right while fading it from 0
     * to 1 over 500 ms.
     */
    fun enterFromRightWithInterpolator(view: View, interpolator: Interpolator, listener: TransferAnimListener?) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val transAnim = ObjectAnimator.ofFloat(view, "translationX", ScreenUtils.getScreenSize(view.context)[0].toFloat(), 0f)
        val animationSet = AnimatorSet()
        animationSet.play(transAnim).with(alphaAnim)
        animationSet.duration = 500
        // The set-level interpolator applies to both the slide and the fade.
        animationSet.interpolator = interpolator
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
        animationSet.start()
    }

    /**
     * Does the same work as enterFromRightWithInterpolator: same start, end, duration and
     * visibility handling.
     */
    fun enterFromRight(view: View, interpolator: Interpolator, listener: TransferAnimListener?) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val transAnim = ObjectAnimator.ofFloat(view, "translationX", ScreenUtils.getScreenSize(view.context)[0].toFloat(), 0f)
        val animationSet = AnimatorSet()
        animationSet.play(transAnim).with(alphaAnim)
        animationSet.duration = 500
        animationSet.interpolator = interpolator
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
        animationSet.start()
    }

    /* 透明度从0变到1显示出来 */
    fun showAlphaAnimView(view: View) {
        showAlphaAnimView(view, null)
    }

    fun showAlphaAnimView(view: View, listener: TransferAnimListener?) {
        // Forces VISIBLE first, so the 500 ms fade from 0 is actually seen. The default
        // interpolator (accelerate then decelerate) applies.
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        alphaAnim.duration = 500
        alphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                alphaAnim.removeListener(this)
                listener?.onAnimEnd()
            }
        })
        alphaAnim.start()
    }

    /* 透明度从1变到0 */
    fun hideAlphaAnimView(view: View, listener: TransferAnimListener?) {
        // Also forces VISIBLE, so a view that was hidden shows at alpha 1 for the fade-out.
        // Afterward it remains VISIBLE at alpha 0, and Android still delivers touches to it unless
        // the callback hides it.
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        alphaAnim.duration = 500
        alphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                alphaAnim.removeListener(this)
                listener?.onAnimEnd()
            }
        })
        alphaAnim.start()
    }

    fun showScaleView(view: View) {
        // The default pulse runs 500 ms up and 500 ms back down, so it lasts 1000 ms in total.
        showScaleView(view, 500)
    }

    fun showScaleView(view: View, duration: Long) {
        showScaleBigView(view, duration, null)
    }

    /**
     * Grows the view to 1.1 times its size, then hands off to showScaleSmallView. The listener is
     * passed along, so onAnimEnd fires only after the shrink, that is after twice `duration`.
     */
    fun showScaleBigView(view: View, duration: Long, listener: TransferAnimListener?) {
        val animationSet = AnimatorSet()
        val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f)
        val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f)
        animationSet.duration = duration
        animationSet.interpolator = DecelerateInterpolator()
        animationSet.play(scaleXAnim).with(scaleYAnim)
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                // shrink back to the original size once enlarged
                showScaleSmallView(view, duration, listener)
            }
        })
        animationSet.start()
    }

    /**
     * Assumes the view starts at 1.1 scale. Called on its own, the view first jumps to 1.1 and
     * then eases back to 1.0.
     */
    fun showScaleSmallView(view: View, duration: Long, listener: TransferAnimListener?) {
        val animationSet = AnimatorSet()
        val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1.0f)
        val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1.0f)
        animationSet.duration = duration
        animationSet.interpolator = DecelerateInterpolator()
        animationSet.play(scaleXAnim).with(scaleYAnim)
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animationSet.removeListener(this)
                listener?.onAnimEnd()
            }
        })
        animationSet.start()
    }

    /**
     * Only values[0] (start) and values[1] (end) are used, for both axes. Extra values are
     * ignored, and fewer than two throws ArrayIndexOutOfBoundsException.
     */
    fun scaleView(view: View, vararg values: Float) {
        val animatorSet = AnimatorSet()

        val animatorX = ObjectAnimator.ofFloat(view, "scaleX", values[0], values[1])
        val animatorY = ObjectAnimator.ofFloat(view, "scaleY", values[0], values[1])

        animatorSet.duration = 300
        // AccelerateInterpolator starts slowly and finishes fast, so the 300 ms scale ends
        // abruptly at values[1]. The view keeps that scale afterward.
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.play(animatorX).with(animatorY)
        animatorSet.start()
    }

}
