/*
 * Draws a circular progress indicator: a background ring, an inner ring inset by one stroke width,
 * and a round-capped arc that sweeps progress / maxProgress of a full turn. Styled attributes are
 * read once at construction to set the colors, radius, stroke width, starting progress, maximum
 * and start direction. setProgress animates progress linearly from its current value to a clamped
 * target over animDuringTime and redraws on every frame. setProgressNow jumps to the target
 * without animating. DirectionEnum turns the direction code into the arc's start angle.
 */
package com.baijiahulian.maodou.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.baijiahulian.maodou.commonview.R

class CircleProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {


    /*外圆颜色*/
    var outsideColor: Int = 0
    /*外圆背景颜色*/
    private var outsideBgColor: Int = 0

    /*圆环半径*/
    var outsideRadius: Float = 0.toFloat()
    /*内圆颜色*/
    var insideColor: Int = 0
    /*圆环宽度*/
    var progressWidth: Float = 0.toFloat()

    /*进度*/
    private var progress: Float = 0.toFloat()
    /**
     * Divisor of the arc sweep in onDraw; both progress setters clamp their targets to this value.
     */
    var maxProgress: Int = 0
        @Synchronized set
    /*位置*/
    private var direction: Int = 0
    private val paint: Paint = Paint()
    private var animDuringTime: Long = 1000
    private var animator: ValueAnimator? = null


    /**
     * Defaults when an attribute is absent: a 60dp radius, a 10dp stroke, progress 50 of 100, and
     * direction 0 (LEFT, 180 degrees).
     */
    init {
        val array = context.theme.obtainStyledAttributes(
            attrs, R.styleable.CustomCircleProgressBar, defStyleAttr, 0
        )
        outsideColor = array.getColor(R.styleable.CustomCircleProgressBar_outside_color, ContextCompat.getColor(getContext(), R.color.colorPrimary))
        outsideBgColor = array.getColor(R.styleable.CustomCircleProgressBar_progress_bg_color, ContextCompat.getColor(getContext(), R.color.white))
        outsideRadius = array.getDimension(R.styleable.CustomCircleProgressBar_outside_radius, dp2px(getContext(), 60f).toFloat())

        insideColor = array.getColor(R.styleable.CustomCircleProgressBar_inside_color, ContextCompat.getColor(getContext(), R.color.white))
        progressWidth = array.getDimension(R.styleable.CustomCircleProgressBar_progress_width, dp2px(getContext(), 10f).toFloat())

        progress = array.getFloat(R.styleable.CustomCircleProgressBar_circle_progress, 50f)
        maxProgress = array.getInt(R.styleable.CustomCircleProgressBar_max_progress, 100)
        direction = array.getInt(R.styleable.CustomCircleProgressBar_direction, 0)
        array.recycle()

    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // For AT_MOST or UNSPECIFIED, the view takes the ring diameter plus one stroke width,
        // because half the stroke lies outside the radius on each side; 60dp and 10dp give 130dp.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            widthSize = (2* outsideRadius + progressWidth).toInt()
        }
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode != View.MeasureSpec.EXACTLY) {
            heightSize = (2*outsideRadius+progressWidth).toInt()
        }
        setMeasuredDimension(widthSize,heightSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Both center coordinates come from the width, so the rings are vertically centered only
        // when the height equals the width.
        val centerX = width / 2.0f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = progressWidth
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND

        paint.color = outsideBgColor

        canvas.drawCircle(centerX, centerX, outsideRadius, paint)

        paint.color = insideColor
        // Shrinking the radius by one stroke width puts this ring just inside the background ring.
        canvas.drawCircle(centerX, centerX, outsideRadius - progressWidth, paint)

        paint.color = outsideColor
        // Uses the same bounds as the background ring. Canvas angles start at three o'clock and
        // grow clockwise, so progress 25 of 100 sweeps 90 degrees from the start angle.
        canvas.drawArc(
            RectF(
                centerX - outsideRadius,
                centerX - outsideRadius,
                centerX + outsideRadius,
                centerX + outsideRadius
            ),
            DirectionEnum.getDegree(direction),
            360*progress / maxProgress,
            false,
            paint
        )

        canvas.restore()
    }


    fun setDirection(direction: Int) {
        this.direction = direction
    }

    fun setMaxDuringTime(time: Long) {
        this.animDuringTime = time
    }

    /**
     * When i exceeds maxProgress, progress is set to the maximum first. The animation then runs
     * from maxProgress to maxProgress, so the arc shows full at once.
     */
    @Synchronized fun setProgress(i:Int) {

        if (i > maxProgress) {

            progress = maxProgress.toFloat()
        }

        startAnimSoft(minOf(i, maxProgress).toFloat())
    }

    fun getProgress():Float {
        return progress
    }

    private fun startAnimSoft(max1: Float) {
        // Cancelling first stops the old animator's listener from writing progress. The new
        // animation starts from wherever the old one stopped.
        animator?.cancel()
        // Created without a target object, this works as a plain value animator, and only the
        // update listener applies the values.
        animator = ObjectAnimator.ofFloat(progress, max1)
        animator?.addUpdateListener {
            progress = it.animatedValue as Float
            postInvalidate()
        }

        animator?.duration = animDuringTime
        animator?.interpolator = LinearInterpolator()
        animator?.start()
    }
    @Synchronized fun setProgressNow(i:Int) {
        progress = i.toFloat()
        if (i > maxProgress) {
            progress = maxProgress.toFloat()
        }

        postInvalidate()
    }


    /**
     * Maps a direction code to the arc's start angle in canvas degrees: left is 180, top is 270,
     * right is 0 and bottom is 90.
     */
    enum class DirectionEnum(private val direction: Int, private val degree: Float) {
        LEFT(0,180f), TOP(1, 270F), RIGHT(2, 0f),BOTTOM(3, 90f);

        fun getDegree():Float {
            return degree
        }

        fun equalsDescription(description:Int):Boolean {
            return direction == description
        }

        companion object {
            /**
             * Any code with no match, e.g. 7, falls back to RIGHT, which starts the arc at 0
             * degrees.
             */
            fun getDirection(i: Int): DirectionEnum {
                for (e in DirectionEnum.values()) {
                    if (e.equalsDescription(i)) {
                        return e
                    }
                }
                return RIGHT
            }

            fun getDegree(direction: Int):Float {
                var e = getDirection(direction)
                // Resolves the code through getDirection, e.g. 1 gives TOP and returns 270.
                return e?.getDegree() ?: 0f
            }
        }
    }
}
