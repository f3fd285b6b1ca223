package com.baijiahulian.maodou.ui.custom

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The home's map layers: a linear layout manager that the home scrolls together.
 */
class CustomLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
