package com.baijiahulian.maodou.poet.poets.viewpager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.baijiahulian.maodou.poet.poets.view.AiPoetRotationFrameLayout

/**
 * Hands each card its place beside the current one (0 in the middle, -1 and 1 beside it), which
 * the card turns into its perspective.
 */
class AiPoetsPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        (page as? AiPoetRotationFrameLayout)?.setPosition(position)
    }
}
