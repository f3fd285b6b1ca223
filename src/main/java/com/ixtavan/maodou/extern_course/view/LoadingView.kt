/*
 * Loading-state view that inflates its loading layout into itself and keeps the empty
 * LoadErrorHandler defaults, so error calls on it do nothing.
 */
package com.ixtavan.maodou.extern_course.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtavan.maodou.extern_course.R

/**
 * 加载中状态
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs), LoadErrorHandler {

    init {
        // Attaches the inflated layout directly as this FrameLayout's child.
        LayoutInflater.from(context).inflate(R.layout.layout_base_loading, this, true)
    }

}
