package com.ixtavan.ei.common.mvvm

import android.view.View

/**
 * Clicks on a dialog's left, middle and right buttons and its close icon; each does nothing
 * unless overridden.
 */
interface BtnOnClickListener {
    fun onLeftClick(v: View?) {}

    fun onMiddleClick(v: View?) {}

    fun onRightClick(v: View?) {}

    fun onCloseClick() {}
}
