/*
 * Callback interface that receives the clicked View; the implementer decides what a click does.
 */
package com.baijiahulian.maodou.utils

import android.view.View

interface OnUrlClickListener {
    fun onClick(view: View)
}
