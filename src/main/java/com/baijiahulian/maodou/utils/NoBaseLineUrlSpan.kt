package com.baijiahulian.maodou.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link span drawn in the given colour without an underline; a tap goes to the listener.
 */
class NoBaseLineUrlSpan(private val color: Int, private val listener: OnUrlClickListener) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        listener.onClick(widget)
    }
}
