package com.baijiahulian.maodou.ui.adapter

import android.content.Context

/**
 * The home map's front layer (trees and clouds before the map), scrolled with the background.
 */
class HomeFrontAdapter(context: Context, type: Int) : HomeBgAdapter(context, type) {
    override val pieces: IntArray
        get() = intArrayOf(0)
}
