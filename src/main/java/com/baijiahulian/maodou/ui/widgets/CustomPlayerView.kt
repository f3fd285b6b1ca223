package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The ExoPlayer view of the course screens (mv and error clips); no controller is shown.
 */
class CustomPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr) {
    init {
        useController = false
    }
}
