/*
 * Draws its children through a warp that turns the rectangular layout into a trapezoid whose left
 * and right edges are shortened by different amounts. setPosition stores a signed offset and
 * invalidates the view. dispatchDraw then turns that offset into two height ratios and builds a
 * Matrix that maps the four view corners onto the warped corners before the children draw. The
 * sign of position decides which side gets the larger ratio, and on tablets every vertical offset
 * is scaled down.
 */
package com.baijiahulian.maodou.poet.poets.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.lib.log.Logger2
import kotlin.math.abs

open class AiPoetRotationFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val TAG = "AiPoetRotationFrameLayout"

    /**
     * Multiplies every vertical corner offset, so the 0.66 used on tablets gives a flatter warp.
     */
    private val topScale = if (DeviceUtils.isPad(context)) {
        0.66f
    } else {
        1f
    }
    private var position = 0f
    //大尺寸的扭曲程度
    private val positionBigHA = 0.55f
    private val positionBigHB = 0f
    private val positionBigHC = 0.1f

    //中间正常大小卡片的扭曲系数
    private val scaleValue = 0.57f
    private val positionCenterWA = 0.7f
    /**
     * calculateSmallScale uses this as offset and the next value as slope: 0.57 + (0.2·f)³.
     */
    private val positionCenterWB = 0f
    private val positionCenterWC = 0.2f

    //底部卡片缩小扭曲程度
    private val positionSmallHA = 0.57f
    /**
     * calculateBigScale uses this as offset and the next value as slope: 0.57 + (0.218·f)².
     */
    private val positionSmallHB = 0f
    private val positionSmallHC = 0.218f



    init {
        // Clipping is turned off so children are not cut at this layout's bounds, padding or
        // outline.
        setClipChildren(false)
        setClipToPadding(false)
        setClipToOutline(false)
    }

    /**
     * invalidate makes dispatchDraw rebuild the matrix for the new position.
     */
    fun setPosition(position: Float) {
        this.position = position
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A fresh matrix is built on every draw from the current position and size, then
        // concatenated before super draws so every child is warped.
        val matrix = Matrix()
        applyDistortion(
            matrix,
            calculateSmallScale(abs(position)), calculateBigScale(position)
        )
        canvas.concat(matrix)
        super.dispatchDraw(canvas)
    }

    /**
     * Gives the ratio for the shorter edge: f=0 gives 0.57 and f=1 gives 0.578.
     */
    private fun calculateSmallScale(f: Float): Float {
        return positionSmallHA + (positionCenterWB + f * positionCenterWC) * (positionCenterWB + f * positionCenterWC) * (positionCenterWB + f * positionCenterWC)
    }

    /**
     * Gives the ratio for the taller edge; squaring ignores the sign, so f=±1 gives about 0.6175.
     */
    private fun calculateBigScale(f: Float): Float {
        return scaleValue + (positionSmallHB + f * positionSmallHC) * (positionSmallHB + f * positionSmallHC)
    }

    private fun applyDistortion(matrix: Matrix, smallH: Float, bigH: Float) {
        val width = width.toFloat()
        val height = height.toFloat()
        // The pivot affects only View-level scale or rotation, not the matrix built here.
        pivotY = height / 2.0f
        pivotX = width / 2.0f
        Logger2.log(TAG, "position=$position")
        Logger2.log(TAG, "smallH=$smallH,bigH=$bigH")
        // Turns each ratio into a shrink in pixels: with a height of 1000 and a ratio of 0.57, 430
        // px are removed from that edge.
        val bigH = (1 - bigH) * height
        val smallH = (1 - smallH) * height
        // Each edge loses 45% of its shrink at the top and 55% at the bottom, times topScale. For
        // example, 430 px on a phone moves the top corner down 193.5 and the bottom corner up
        // 236.5. A negative position puts the bigH edge on the left; otherwise it goes on the
        // right.
        if (position < 0) {
            matrix.setPolyToPoly(
                floatArrayOf(0.0f, 0.0f, width, 0.0f, 0.0f, height, width, height),
                0,
                floatArrayOf(
                    0.0f,
                    0.0f + bigH * (1 - positionBigHA) * topScale,
                    width,
                    0.0f + smallH * (1 - positionBigHA) * topScale,
                    0.0f,
                    height - bigH * positionBigHA * topScale,
                    width,
                    height - smallH * positionBigHA * topScale
                ), 0, 4
            )
        } else {
            matrix.setPolyToPoly(
                floatArrayOf(0.0f, 0.0f, width, 0.0f, 0.0f, height, width, height),
                0,
                floatArrayOf(
                    0.0f,
                    0.0f + smallH * (1 - positionBigHA) * topScale,
                    width,
                    0.0f + bigH * (1 - positionBigHA) * topScale,
                    0.0f,
                    height - smallH * positionBigHA * topScale,
                    width,
                    height - bigH * positionBigHA * topScale
                ), 0, 4
            )
        }
    }
}
