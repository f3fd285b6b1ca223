/*
 * Lays out a horizontal row of star images, sized and coloured from StarsView attributes. At
 * construction, initLayout() adds totalCount children; the first lightCount show lightDrawable and
 * the rest show greyDrawable. Later, setStarLightNumber() only swaps drawables on those existing
 * children, or hides the row when given -1.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.maodou.R

class StarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
    }

    var space = 20;
    var lightDrawable: Drawable? = null
    var greyDrawable: Drawable? = null
    /**
     * Children are created only in init, so setStarDrawable() relies on exactly this many children
     * existing.
     */
    var totalCount: Int = 0
    var lightCount: Int = 0

    init {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.StarsView)
        lightDrawable = attrsArray.getDrawable(2)
        greyDrawable = attrsArray.getDrawable(0)
        space = attrsArray.getDimensionPixelSize(3, 20)
        // Defaults to three stars, none lit.
        totalCount = attrsArray.getInt(4, 3)
        lightCount = attrsArray.getInt(1, 0)
        attrsArray.recycle()
        orientation = HORIZONTAL
        initLayout()
    }

    private fun initLayout() {
        for (i in 0 until totalCount) {
            val imageView = AppCompatImageView(context)
            if (i < lightCount) {
                imageView.setImageDrawable(lightDrawable)
            } else {
                imageView.setImageDrawable(greyDrawable)
            }
            val lp: LayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // Only stars after the first get a margin; for example, 3 stars with space 20 leave
            // two 20 px gaps.
            if (i != 0) {
                lp.marginStart = space
            }
            addView(imageView, lp)
        }
    }

    fun setStarLightNumber(lightNumber: Int) {
        if (lightNumber == -1) {
            // Hiding leaves lightCount unchanged.
            visibility = GONE
        } else {
            visibility = VISIBLE
            // Any value above totalCount lights every star, and zero or another negative value
            // lights none.
            lightCount = lightNumber
            setStarDrawable()
        }
    }

    private fun setStarDrawable() {
        for (i in 0 until totalCount) {
            val imageView = getChildAt(i) as ImageView
            if (i < lightCount) {
                imageView.setImageDrawable(lightDrawable)
            } else {
                imageView.setImageDrawable(greyDrawable)
            }
        }
    }

}
