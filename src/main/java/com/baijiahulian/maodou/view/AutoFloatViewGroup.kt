/*
 * Places a single child in the vertical middle of the screen and makes it bob up and down while
 * attached. onLayout sizes and places child 0 in one of three ways: an ImageView tagged "level",
 * any other ImageView, or a non-image card. dispatchDraw shifts the canvas by a sine of the shared
 * HomePoemMapAdapter.FLOAT_TIME plus a phase taken from position. The animator started on attach
 * only triggers redraws, and it is cancelled on detach.
 */
package com.baijiahulian.maodou.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.ui.adapter.HomePoemMapAdapter
import me.jessyan.autosize.utils.AutoSizeUtils

class AutoFloatViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var offX = 0f
    /**
     * Pushes a non-image child's top edge down while its bottom stays centred, so the card ends up
     * shorter than viewHeight.
     */
    var offY = AutoSizeUtils.dp2px(context,10f)
    var position = 0
    /**
     * Its animated value is never read; it only acts as a repeating tick that invalidates the
     * view.
     */
    var animator = ValueAnimator.ofFloat(0f,10f)

    val viewHeight = AutoSizeUtils.dp2px(context,155f)
    val viewWidth = AutoSizeUtils.dp2px(context,140f)

    val dividerHeight = AutoSizeUtils.dp2px(context,80f)
    val dividerWidth = AutoSizeUtils.dp2px(context,16f)

    val levelWidth = AutoSizeUtils.dp2px(context,135f)
    val levelHeight = AutoSizeUtils.dp2px(context,70f)
    val levelTopMargin = AutoSizeUtils.dp2px(context,0f)

    val padding = AutoSizeUtils.dp2px(context,11f)
    var screenHeight = ScreenUtils.getScreenSize(context)[1]


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val child = getChildAt(0)
        // Re-read on every layout pass, so the ScreenUtils value from construction is replaced
        // before it is used.
        screenHeight = HomePoemActivity.getScreenHeight()
        if(child is ImageView){
            XLog.i("floatview","tag : ${child.tag}")
            if(child.tag == "level"){
                // With a 1000 px screen and a 70 px level height, the child spans 465 to 535.
                child.layout(padding, (screenHeight - levelHeight)/2 + levelTopMargin, padding + levelWidth, (screenHeight + levelHeight)/2 + levelTopMargin)
            }else{
                child.layout(padding, (screenHeight - dividerHeight)/2, dividerWidth + padding, (screenHeight + dividerHeight)/2)
            }

        }else{
            child.layout(padding, (screenHeight - viewHeight)/2 + offY, padding + viewWidth, (screenHeight + viewHeight)/2)
        }


    }

    override fun dispatchDraw(canvas: Canvas?) {


        // Vertical float offset, phase-shifted by the item's position
        val y = (kotlin.math.sin(HomePoemMapAdapter.FLOAT_TIME + (position.toDouble() / 10.toDouble()) * Math.PI)*30).toFloat()
        // The offset stays within 30 px either way, and each step of position shifts the phase by
        // π/10, so position 5 moves a quarter cycle apart from position 0.
        canvas?.translate(0F,y)
        super.dispatchDraw(canvas)
    }

    fun setPostion(position:Int){
        this.position = position
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setLayerType(View.LAYER_TYPE_HARDWARE,null)
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    fun startAnimation(){
        animator.let {
            it.duration = 6000
            it.repeatCount = ValueAnimator.INFINITE
            it.repeatMode = ValueAnimator.REVERSE
            it.interpolator = LinearInterpolator()
            // Clearing listeners first keeps a re-attached view from stacking a second invalidate
            // listener.
            it.removeAllUpdateListeners()
            it.addUpdateListener { animation ->
                if (HomePoemMapAdapter.FLOAT_TIME!=0f){
                    invalidate()
                }
            }
            it.start()
        }

    }

    companion object
}
