/*
 * Draws a page turn as a slide: the target bitmap stays fixed and the current one is drawn over
 * it, shifted by offset times the view width. animateTo moves offset from 0 to percent, redrawing
 * at each step, and passes that percent to the listener at the end. setBitmaps loads a new pair
 * and resets the offset.
 */
package com.ixtavan.maodou.extern_course.view.turning

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Turns a page by sliding the current page off over the target page.
 */
class SlideTurningPageAnimationView(context: Context) : View(context), ITurningPageAnimationViewInterface {

    private var current: Bitmap? = null
    private var target: Bitmap? = null
    private var offset = 0f
    private var listener: TurningPageListener? = null
    private var animator: ValueAnimator? = null

    override fun animateTo(percent: Float, force: Boolean) {
        // Cancelling a running turn still fires its end listener, so the listener hears the old
        // percent before the new turn starts.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, percent).apply {
            duration = DURATION
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    listener?.onTurningPageEnd(percent)
                }
            })
            start()
        }
    }

    override fun isRunning(): Boolean = animator?.isRunning == true

    override fun setBitmaps(current: Bitmap?, target: Bitmap?) {
        this.current = current
        this.target = target
        offset = 0f
        invalidate()
    }

    override fun setTurningPageListener(listener: TurningPageListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        target?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        // For example, a percent of -1 on a 1080 px view ends with the current page drawn at x =
        // -1080, fully off to the left, leaving the target page showing.
        current?.let { canvas.drawBitmap(it, offset * width, 0f, null) }
    }

    companion object {
        const val DURATION = 400L
    }
}
