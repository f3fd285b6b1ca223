/*
 * Draws a pulsing circle in the centre of the view. connect() posts a runnable on a Handler that
 * calls onStart() and reposts itself every HEART_BEAT_RATE ms. Each onStart() sets the drawing
 * flag, restarts a 0→1 ValueAnimator and requests a redraw. onAnimationUpdate stores the animated
 * value in mFraction, and onDraw picks the circle size from it. onDraw invalidates itself at the
 * end, so frames keep coming as long as the window has focus. onStop() clears the flag and removes
 * pending beats.
 */
package com.baijiahulian.maodou.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import com.baijiahulian.maodou.R

/**
 * 呼吸效果
 */
class BreatheView @JvmOverloads constructor(context: Context,attrs: AttributeSet?=null,defStyleAttr:Int=0)
    : View(context,attrs,defStyleAttr),ValueAnimator.AnimatorUpdateListener{

    private var mPaint: Paint? = null//实例化画笔
    /**
     * Written only by onAnimationUpdate and read by onDraw, where only whether it is above 0.5
     * matters.
     */
    private var mFraction: Float = 0f //进度百分比
    /**
     * Set true by onStart() and false by onStop(); while false, onDraw paints nothing and
     * isPlaying() returns false.
     */
    private var mIsDiffuse: Boolean = false //是否开始耸动
    private var mAnimator:ValueAnimator? = null//水波扩散动画
    private var mHandler:Handler? = null//定时器


    private var circleX: Float = 0f //圆心X
    private var circleY: Float = 0f //圆心Y
    private var mCoreColor = Color.parseColor("#303F9F")//核心色
    private var mDiffusionColor = Color.parseColor("#FF4081")//扩散色

    private var  mCoreRadius = 30F//中间的半径
    private var  mMaxWidth = 40F //扩散出去的最大半径
    private val  alpha = 255 //透明度设置为 0~255  255为不透明状态

    //定时器，决定心跳的频率
    private var HEART_BEAT_RATE = 2000L//心跳的频率
    private var duration = 1000

    init {
        init(attrs,context)
    }
    private fun init(attrs: AttributeSet?, context: Context) {
        //初始化自定义属性参数
        val array = context.obtainStyledAttributes(attrs, R.styleable.BreatheView)
        if (array != null) {
            // Attribute index 0 with a 1000 ms default; it is read once, before the animator below
            // is built, so it fixes the length of every pulse.
            duration = array.getInt(0, 1000)
            //回收是为了不占用内存
            array.recycle()
        }
        //实例化画笔
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint!!.setAntiAlias(true)
        //实例化扩散动画
        mAnimator = ValueAnimator.ofFloat(0f, 1.0f).setDuration(duration.toLong())
        mAnimator?.addUpdateListener(this)
        if (mHandler == null) {
            // The no-argument Handler binds to the looper of the thread constructing the view,
            // which is where the heartbeat runs.
            mHandler = Handler()
        }
    }

    //在onSizeChanged()中获取圆心坐标
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //根据宽高计算圆心
        circleX = w / 2f
        circleY = h / 2f
    }

    //心跳开关
    private val heartBeatRunnable:Runnable = object:Runnable {
        override fun run() {
            // HEART_BEAT_RATE is read again on every beat, so setInterval() changes the spacing
            // from the next repost onward.
            onStart()
            mHandler!!.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    //设置核心区域的半径
    fun setCoreRadius(radius: Float): BreatheView {
        mCoreRadius = radius
        return this
    }

    //设置扩散最大的半径
    fun setDiffusMaxWidth(width: Float): BreatheView {
        mMaxWidth = width
        return this
    }

    //设置中间的渐变色
    fun setCoreColor(coreColor: Int): BreatheView {
        mCoreColor = coreColor;
        return this;
    }

    //设置扩散的渐变色
    fun setDiffusColor(color: Int): BreatheView {
        mDiffusionColor = color
        return this
    }

    //设置心跳的间隔
    fun setInterval(interval: Long): BreatheView {
        HEART_BEAT_RATE = interval
        return this
    }

    /**
     * 必须在UI线程调用
     */
    override fun invalidate() {
        // onDraw calls invalidate() on every frame, so this check is what stops the redraw loop
        // when the window loses focus.
        if (hasWindowFocus()) {
            super.invalidate()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            // Restarts the redraw loop that the focus check above ended.
            invalidate()
        }
    }

    //开启水波扩散效果的执行
    fun connect(): BreatheView {
        // Removing first means repeated connect() calls leave a single beat chain rather than
        // several interleaved ones.
        mHandler!!.removeCallbacks(heartBeatRunnable)
        mHandler!!.post(heartBeatRunnable)
        return this
    }

    fun onStop() {
        mIsDiffuse = false
        mHandler!!.removeCallbacks(heartBeatRunnable)
    }

    fun isPlaying() =mIsDiffuse

    //绘制
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mIsDiffuse) {
            mPaint?.run {
                color = mCoreColor
                //绘制中间的实心圆，mCoreRadius + mMaxWidth * (mFraction > 0.5f ? 1 : 0)这个属于变化中的模拟点阵图，实心圆中心发出扩散的水波
                canvas.drawCircle(circleX, circleY, mCoreRadius + mMaxWidth * (if (mFraction > 0.5f) 1 else 0), this)
                isAntiAlias = true
                setAlpha(this@BreatheView.alpha)
                color = mDiffusionColor
                // The diffusion-coloured core is painted over the first circle, so in the second
                // half a 40 px ring of core colour shows around it.
                canvas.drawCircle(circleX, circleY, mCoreRadius, this)
            }
        }
        // Runs even when mIsDiffuse is false, so redraws continue while focused.
        invalidate()
    }

    //开始耸动
    fun onStart() {
        mIsDiffuse = true//开启水波扩散的开关
        mAnimator!!.start()//扩散动画
        invalidate()
    }

    //onAnimationUpdate就是更新的方法
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        mFraction = valueAnimator.getAnimatedValue() as Float
    }


}
