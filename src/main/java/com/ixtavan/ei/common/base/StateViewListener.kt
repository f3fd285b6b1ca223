package com.ixtavan.ei.common.base

import android.view.View

/**
 * Told when a state view (loading, error, empty, network error) is shown or hidden; id is its
 * layout.
 */
interface StateViewListener {
    fun onShowView(view: View, id: Int)

    fun onHideView(view: View, id: Int)
}
