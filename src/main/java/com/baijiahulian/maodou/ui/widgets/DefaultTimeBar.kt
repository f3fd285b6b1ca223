package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * The screens' progress bar: ExoPlayer's time bar.
 */
class DefaultTimeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.exoplayer2.ui.DefaultTimeBar(context, attrs)
