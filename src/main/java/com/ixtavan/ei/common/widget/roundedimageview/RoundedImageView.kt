/*
 * Clips the image's drawing to a rounded rectangle the size of the view, rebuilt on every draw.
 */
package com.ixtavan.ei.common.widget.roundedimageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose corners are rounded by cornerRadius (px).
 */
open class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The default is 12 dp in pixels, for example 36 px at density 3, and setting a new value
     * redraws the view.
     */
    var cornerRadius: Float = 12f * context.resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }

    private val clip = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        // save and restore confine the clip to the image's own drawing, so anything drawn on the
        // canvas afterwards is not rounded.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
