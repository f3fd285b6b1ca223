/*
 * Click helpers for views: a touch listener scales a view up on press and back on release, and the
 * click wrappers drop a repeat click on the same view within 500 ms before running the listener
 * and playing the click sound. The debounce state is two file-level variables shared across all
 * callers, so a click on a different view resets it. The Lottie helpers read the system animator
 * duration scale and call LottieHelper.enableMergePaths before playing when that scale is zero.
 */
package com.ixtavan.ei.common.ext

import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.ClickSoundPool
import com.ixtavan.ei.common.utils.XLog
import kotlin.math.abs

fun View.addClickScale(scale: Float = 1.1f, duration: Long = 150) {
    this.setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.animate().scaleX(scale).scaleY(scale)
                    .setDuration(duration).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                this.animate().scaleX(1.0f).scaleY(1.0f)
                    .setDuration(duration).start()
            }
        }
        // Returning the view's own onTouchEvent result keeps normal press and click handling, so
        // click listeners still fire after the scale animation.
        onTouchEvent(event)
    }
}

fun View.setOnClickListenerWithEffect(listener: View.OnClickListener) {

    addClickScale()

    setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener.onClick(it)
            ClickSoundPool.getInstance().playClick()
        }
    }
}

fun View.setOnClickListenerWithEffect(listener: (View) -> Unit) {

    addClickScale()

    setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener.invoke(it)
            ClickSoundPool.getInstance().playClick()
        }
    }
}

/**
 * Same debounce and click sound as the effect variants, only without the press scale.
 */
fun View.setOnClickListenerWithoutEffect(listener: View.OnClickListener) {

    setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener.onClick(it)
            ClickSoundPool.getInstance().playClick()
        }
    }
}

fun View.setOnClickListenerWithoutEffect(listener: (View) -> Unit) {

    setOnClickListener {
        if (isNotFastFastDoubleClick(it)) {
            listener.invoke(it)
            ClickSoundPool.getInstance().playClick()
        } else {
            XLog.d("ViewExit", "false")
        }
    }
}

/**
 * The time and view id of the last accepted click.
 */
private var lastClickTime: Long = 0
private var lastClickViewId: Int = 0

fun isNotFastFastDoubleClick(v: View) : Boolean {
    return !isFastDoubleClick(v, 500)
}

// True when the same view is clicked again within intervalMillis
fun isFastDoubleClick(v: View, intervalMillis: Long): Boolean {
    val viewId = v.id
    val time = System.currentTimeMillis()
    // abs keeps the gap positive if the wall clock moves backwards.
    val timeInterval = abs(time - lastClickTime)
    XLog.d("ViewExit", "viewId:$viewId time:$time timeInterval:$timeInterval mLastClickTime:$lastClickTime")
    // Only a repeat on the same view id is rejected: clicks at 1000 and 1300 ms on one view give a
    // gap of 300 < 500, so the second is dropped and lastClickTime stays 1000.
    return if (timeInterval < intervalMillis && viewId == lastClickViewId) {
        true
    } else {
        lastClickTime = time
        lastClickViewId = viewId
        false
    }
}


fun LottieAnimationView.playAnimOnViewWithoutSystemScaleValue(view: LottieAnimationView?) {
    if (view == null) return
    val value = Settings.Global.getFloat(this.context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
    XLog.d("ViewExt", "value:$value")
    // A scale of 0 means animations are turned off in system settings.
    if (value == 0.0f) {
        LottieHelper.enableMergePaths(view)
    }
    view.playAnimation()
}

fun LottieAnimationView.playAnimWithoutSystemScaleValue() {
    val value = Settings.Global.getFloat(this.context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
    XLog.d("ViewExt", "value:$value")
    if (value == 0.0f) {
        LottieHelper.enableMergePaths(this)
    }
    playAnimation()
}
