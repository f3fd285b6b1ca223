/*
 * Dialog fragment base whose view is a LinearLayout from ContentViewFactory with a
 * StateLayoutManager root appended. The subclass content layout sits there beside the loading,
 * network-error, error and empty-data layouts. initStatusLayout builds the manager and sends its
 * show, hide, retry and network-retry callbacks to open no-op hooks that subclasses override. All
 * title bar methods return null by default.
 */
package com.ixtavan.ei.common.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixtavan.ei.common.base.ContentViewFactory
import com.ixtavan.ei.common.base.IStatusLayout
import com.ixtavan.ei.common.base.ITitleBar
import com.ixtavan.ei.common.base.OnNetworkListener
import com.ixtavan.ei.common.base.OnRetryListener
import com.ixtavan.ei.common.base.StateLayoutManager
import com.ixtavan.ei.common.base.StateViewListener
import com.ixtavan.ei.common.library.R

/**
 * 网络请求Fragment基类
 */
abstract class BaseNetworkDialogFragment<VM : BaseViewModel> : BaseDialogFragment<VM>(),
    ITitleBar, IStatusLayout {

    /**
     * 状态布局管理
     */
    protected var mStatusLayoutManager: StateLayoutManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = ContentViewFactory.createContentView(inflater, this)
        // This must run before addView, because mStatusLayoutManager stays null until it is built.
        // If the created view is not a LinearLayout, the cast throws ClassCastException.
        initStatusLayout()
        (view as LinearLayout).addView(mStatusLayoutManager?.rootLayout)
        return view
    }

    open fun initStatusLayout() {
        // requireContext throws when the fragment is not attached, so this only works from
        // onCreateView onward. getLayout supplies the subclass content. The id pairs name the
        // image and tips views inside the error and empty-data layouts.
        val builder = StateLayoutManager.newBuilder(requireContext())
            .setContentLayout(getLayout())
            .setLoadingLayout(R.layout.library_layout_loading)
            .setNetworkErrorLayout(R.layout.library_layout_network_error)
            .setErrorLayout(R.layout.library_layout_error)
            .setErrorImageId(R.id.errorImage)
            .setErrorTipsId(R.id.errorTips)
            .setEmptyDataLayout(R.layout.library_layout_empty_data)
            .setEmptyDataImageId(R.id.emptyDataImage)
            .setEmptyDataTipsId(R.id.emptyDataTips)
            .setStateViewListener(object : StateViewListener {
                override fun onShowView(view: View, state: Int) {
                    // The qualified this points at the fragment, so each anonymous listener
                    // forwards into the fragment's overridable hook and does not call itself.
                    this@BaseNetworkDialogFragment.onShowView(view, state)
                }

                override fun onHideView(view: View, state: Int) {
                    this@BaseNetworkDialogFragment.onHideView(view, state)
                }
            }).setOnNetworkListener(object : com.ixtavan.ei.common.base.OnNetworkListener {
                override fun onNetworkRetry() {
                    this@BaseNetworkDialogFragment.onNetworkRetry()
                }
            }).setOnRetryListener(object : com.ixtavan.ei.common.base.OnRetryListener {
                override fun onRetry() {
                    this@BaseNetworkDialogFragment.onRetry()
                }
            })
        mStatusLayoutManager = builder.build()
    }

    /**
     * 内容布局id
     */
    abstract fun getLayout(): Int

    open fun onShowView(view: View, state: Int) {

    }

    open fun onHideView(view: View, state: Int) {

    }

    open fun onRetry() {

    }

    open fun onNetworkRetry() {

    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }
}
