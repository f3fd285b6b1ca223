/*
 * Manages a FrameLayout that holds a screen's content plus state views, kept by their layout
 * resource id, each inflated on first show and added over the content. Showing one state hides
 * every other state view already inflated, and the listener hears of each one that was visible.
 * showContent hides them all. The manager is built only through Builder, whose fields it reads
 * again on every call.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Holds a screen's content and, over it, the loading, error, empty and network-error views,
 * inflated when first shown. A click on the error or empty view asks for a retry, one on the
 * network-error view for a network retry.
 */
class StateLayoutManager private constructor(private val builder: Builder) {

    /**
     * State views are added to this root after the content, so a shown state view draws above it.
     */
    val rootLayout: FrameLayout = FrameLayout(builder.context)
    /**
     * Keyed by layout resource id, so each layout is inflated at most once.
     */
    private val stateViews = HashMap<Int, View>()
    private var contentView: View? = null

    init {
        // A given contentView wins over contentLayout; a layout of 0 means no content, and the
        // root then holds only state views.
        contentView = builder.contentView
            ?: builder.contentLayout.takeIf { it != 0 }?.let {
                LayoutInflater.from(builder.context).inflate(it, rootLayout, false)
            }
        contentView?.let { rootLayout.addView(it, FrameLayout.LayoutParams(-1, -1)) }
    }

    fun showContent() {
        stateViews.keys.toList().forEach { hide(it) }
        // Only this method sets the content's visibility, and showing a state view leaves the
        // content visible beneath it.
        contentView?.visibility = View.VISIBLE
    }

    fun showLoading() = show(builder.loadingLayout)

    fun hideLoading() = hide(builder.loadingLayout)

    fun isLoadingShowing(): Boolean = stateViews[builder.loadingLayout]?.visibility == View.VISIBLE

    fun showNetworkError() = show(builder.networkErrorLayout)

    fun hideNetworkError() = hide(builder.networkErrorLayout)

    fun isNetworkErrorShowing(): Boolean = stateViews[builder.networkErrorLayout]?.visibility == View.VISIBLE

    fun showError() = show(builder.errorLayout)

    private fun show(layout: Int): View? {
        // A state whose layout was never set (0) shows nothing and returns null, leaving the
        // current state view up.
        if (layout == 0) return null
        // The other views are hidden first, so after a show at most one state view is visible.
        stateViews.keys.filter { it != layout }.forEach { hide(it) }
        val view = stateViews.getOrPut(layout) { inflate(layout) }
        view.visibility = View.VISIBLE
        builder.stateViewListener?.onShowView(view, layout)
        return view
    }

    private fun hide(layout: Int) {
        val view = stateViews[layout] ?: return
        // Only a visible view is hidden, so onHideView fires once per show and not for views
        // already gone.
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            builder.stateViewListener?.onHideView(view, layout)
        }
    }

    private fun inflate(layout: Int): View {
        val view = LayoutInflater.from(builder.context).inflate(layout, rootLayout, false)
        when (layout) {
            // Loading views get no click listener, and the error and empty views share the retry
            // callback.
            builder.networkErrorLayout -> view.setOnClickListener { builder.onNetworkListener?.onNetworkRetry() }
            builder.errorLayout, builder.emptyDataLayout -> view.setOnClickListener { builder.onRetryListener?.onRetry() }
        }
        rootLayout.addView(view, ViewGroup.LayoutParams(-1, -1))
        return view
    }

    class Builder(val context: Context) {
        var contentLayout = 0
        var contentView: View? = null
        var loadingLayout = 0
        var networkErrorLayout = 0
        var errorLayout = 0
        var errorImageId = 0
        var errorTipsId = 0
        var emptyDataLayout = 0
        var emptyDataImageId = 0
        var emptyDataTipsId = 0
        var stateViewListener: StateViewListener? = null
        var onNetworkListener: OnNetworkListener? = null
        var onRetryListener: OnRetryListener? = null

        fun setContentLayout(layout: Int) = apply { contentLayout = layout }
        fun setContentView(view: View?) = apply { contentView = view }
        fun setLoadingLayout(layout: Int) = apply { loadingLayout = layout }
        fun setNetworkErrorLayout(layout: Int) = apply { networkErrorLayout = layout }
        fun setErrorLayout(layout: Int) = apply { errorLayout = layout }
        fun setErrorImageId(id: Int) = apply { errorImageId = id }
        fun setErrorTipsId(id: Int) = apply { errorTipsId = id }
        fun setEmptyDataLayout(layout: Int) = apply { emptyDataLayout = layout }
        fun setEmptyDataImageId(id: Int) = apply { emptyDataImageId = id }
        fun setEmptyDataTipsId(id: Int) = apply { emptyDataTipsId = id }
        fun setStateViewListener(listener: StateViewListener) = apply { stateViewListener = listener }
        fun setOnNetworkListener(listener: OnNetworkListener) = apply { onNetworkListener = listener }
        fun setOnRetryListener(listener: OnRetryListener) = apply { onRetryListener = listener }
        fun build() = StateLayoutManager(this)
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context)
    }
}
