/*
 * Slides a view up from half the screen height below its resting place while fading it in, then
 * runs a callback. One 300 ms animator is built once and reused. showAnime stores the target view
 * and the callback in shared fields before it starts the animator. The animator's listeners read
 * those fields, so each run acts on whatever the last call set. syncShowAnime wraps this in a
 * suspending call that resumes when the callback fires.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.animator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MindMapQuestionUpAnimator {

    /**
     * Pixel height read once at construction; half of it is the starting downward offset.
     */
    val screenHeight =
        AppConfig.getApplication().resources.displayMetrics.heightPixels
    private var mView: View? = null
    var listener: () -> Unit = {}
    private var coroutineScope: CoroutineScope? = null
    private val firstAnime: ValueAnimator

    init {
        val interpolator = PathInterpolatorCompat.create(0.34f, 0.69f, .1f, 1f)
        // Drives a factor from 1 down to 0 with an ease-out curve; 1 means fully offset and
        // transparent, 0 means in place and opaque.
        firstAnime = ObjectAnimator.ofFloat(1f, 0f).apply {
            this.interpolator = interpolator
            duration = 300
            addUpdateListener {
                val f= it.animatedValue as? Float ?:return@addUpdateListener
                MainScope().launch {
                    // With screenHeight 2000 and f 0.5, the view sits 500 px below rest at alpha
                    // 0.5.
                    mView?.translationY = screenHeight * 0.5f * f
                    mView?.alpha = 1 - f
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    MainScope().launch {
                        mView?.visibility = View.VISIBLE
                        // Places the view in its starting pose so it does not flash at its resting
                        // position.
                        mView?.translationY = screenHeight * 0.5f
                        mView?.alpha = 0f
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    XLog.d("MindMapQuestion", "up animator -> ${mView?.javaClass?.simpleName} : onAnimationEnd")
                    // The callback runs both when the animation ends and when it is cancelled.
                    listener()
                }

                override fun onAnimationCancel(animation: Animator) {
                    XLog.d("MindMapQuestion", "up animator -> ${mView?.javaClass?.simpleName} : onAnimationCancel")
                    listener()
                }

                override fun onAnimationRepeat(animation: Animator) {}

            })
        }
    }

    fun showAnime(view: View, function: () -> Unit) {
        this.mView = view
        this.listener = function
        MainScope().launch {
            mView?.alpha = 0f
            mView?.visibility = View.VISIBLE
        }
        firstAnime.start()
    }

    /**
     * Resumes with true once showAnime's callback fires.
     */
    suspend fun syncShowAnime(view: View, coroutineScope: CoroutineScope) = suspendCoroutine<Boolean> { continuation ->
        this.coroutineScope = coroutineScope
            XLog.d("MindMapQuestion", "up animator -> ${view.javaClass.simpleName} : sync show anime")
            showAnime(view) { continuation.resume(true) }

    }
}
