/*
 * Builds a screen's root view from its ITitleBar: a vertical layout whose first child is a
 * horizontal bar made from the title parts that are not null.
 */
package com.ixtavan.ei.common.base

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.ei.common.library.R

object ContentViewFactory {

    /**
     * A vertical LinearLayout (id baseContainer) that holds the title bar, when the screen has
     * one, and then the screen's content.
     */
    fun createContentView(inflater: LayoutInflater, titleBar: ITitleBar): LinearLayout {
        val context = inflater.context
        val root = LinearLayout(context)
        root.id = R.id.baseContainer
        root.orientation = LinearLayout.VERTICAL
        val title = titleBar.getTitle(context)
        // The middle slot prefers the screen's own view, and only without one does a non-null
        // title become a plain TextView.
        val parts = listOf(
            titleBar.getLeftView(context),
            titleBar.getMiddleView(context) ?: title?.let { TextView(context).apply { text = it } },
            titleBar.getRightView(context)
        ).filterNotNull()
        if (parts.isNotEmpty()) {
            val bar = LinearLayout(context)
            // Width 0 with weight 1 splits the bar evenly: two parts take half each, three take a
            // third each.
            parts.forEach { bar.addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
            root.addView(bar, LinearLayout.LayoutParams(-1, -2))
        }
        return root
    }
}
