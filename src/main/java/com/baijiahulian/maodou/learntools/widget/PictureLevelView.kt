/*
 * Shows one level tile made of a text label, a circle image and a Lottie animation, and switches
 * it between a selected look and an unselected look. initData applies the selection state first,
 * then sets the label, and loads the animation only when it has asset names. setIsSelected can
 * also be called on its own to change the look without reloading anything.
 */
package com.baijiahulian.maodou.learntools.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import kotlinx.android.synthetic.main.view_picture_level.view.*

class PictureLevelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_picture_level, this)
    }

    fun initData(
        content: String,
        selected: Boolean,
        imageAssetsFolderName: String,
        jsonPath: String
    ) {
        setIsSelected(selected)
        levelTextView.text = content
        // The animation is loaded only when both the JSON path and the image folder are non-empty.
        // If either is empty, the view keeps whatever animation it already had.
        if (!TextUtils.isEmpty(jsonPath) && !TextUtils.isEmpty(imageAssetsFolderName)) {
            XLog.debug("PictureLevelView", "playLottieAnim assetName : $jsonPath")
            XLog.debug(
                "PictureLevelView",
                "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName"
            )
            levelLottie.imageAssetsFolder = imageAssetsFolderName
            // A repeat count of 0 makes the animation play once with no repeats.
            levelLottie.repeatCount = 0
            levelLottie.setAnimation(jsonPath)
        }
    }

    // Also updates the View's own selected state, so drawables that depend on that state follow
    // the same flag.
    fun setIsSelected(selected: Boolean) {
        setSelected(selected)
        XLog.debug("PictureLevelView", "selected : $selected")
        if (selected) {
            circleImageView.visibility = View.VISIBLE
            levelTextView.setTextColor(ContextCompat.getColor(context, R.color.white))
            levelLottie.playAnimOnViewWithoutSystemScaleValue(this.levelLottie)
        } else {
            // INVISIBLE keeps the circle's layout space, so views placed relative to it do not
            // move when the tile is deselected.
            circleImageView.visibility = View.INVISIBLE
            levelTextView.setTextColor(ContextCompat.getColor(context, R.color.color_FF9900))
            // Pausing leaves the animation on its current frame instead of resetting it.
            levelLottie.pauseAnimation()
        }
    }

    companion object {
        const val TAG = "PictureLevelView"
    }

}
