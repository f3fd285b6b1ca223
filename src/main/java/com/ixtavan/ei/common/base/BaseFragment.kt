/*
 * Builds each fragment's view from a LinearLayout supplied by ContentViewFactory, into which it
 * appends the root layout of a StateLayoutManager. That manager wraps the subclass's getLayout()
 * content together with shared loading, network-error, error and empty-data layouts. The manager's
 * show, hide and retry callbacks are routed to open no-op hooks that subclasses override. View
 * lookups are cached per id and the cache is cleared when the view is destroyed. Lifecycle and
 * visibility events are passed to super first, then reported to VdsAgent.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ixtavan.ei.common.library.R
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.HashMap

abstract class BaseFragment : Fragment(), ITitleBar {

    private var viewCache: HashMap<Int, View?>? = null
    private var statusLayoutManager: StateLayoutManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // createContentView must return a LinearLayout, or the cast below throws ClassCastException.
        val view = ContentViewFactory.createContentView(inflater, this)
        // Must run before the next line so that statusLayoutManager exists and its rootLayout can
        // be added.
        initStatusLayout()
        (view as LinearLayout).addView(statusLayoutManager?.rootLayout)
        return view
    }

    open fun initStatusLayout() {
        // A new manager is built on every onCreateView, so a recreated view never reuses layouts
        // from a destroyed one.
        statusLayoutManager = StateLayoutManager.newBuilder(requireContext())
            .setContentLayout(getLayout())
            .setLoadingLayout(R.layout.library_layout_loading)
            .setNetworkErrorLayout(R.layout.library_layout_network_error)
            .setErrorLayout(R.layout.library_layout_error)
            .setErrorImageId(R.id.errorImage)
            .setErrorTipsId(R.id.errorTips)
            .setEmptyDataLayout(R.layout.library_layout_empty_data)
            .setEmptyDataImageId(R.id.emptyDataImage)
            .setEmptyDataTipsId(R.id.emptyDataTips)
            .setStateViewListener(object :StateViewListener{
                override fun onShowView(view: View, id: Int) {
                    this@BaseFragment.onStatusViewShown(view,id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseFragment.onStatusViewHidden(view,id)
                }
            })
            .setOnNetworkListener(object :OnNetworkListener{
                override fun onNetworkRetry() {
                    this@BaseFragment.onNetworkRetry()
                }
            })
            .setOnRetryListener(object :OnRetryListener{
                override fun onRetry() {
                    this@BaseFragment.onErrorRetry()
                }
            })
            .build()
    }

    abstract fun getLayout(): Int

    // Looks up views in the fragment's root view and caches them by id
    fun findViewById(id: Int): View? {
        // The map is created lazily on the first lookup.
        viewCache ?: let { viewCache = hashMapOf() }
        var view = viewCache?.get(id)
        if (view == null) {
            // Before the view is created or after it is destroyed there is no root view, so this
            // returns null without caching anything.
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            // When the id is absent, null is stored, but get() then yields null again, so the next
            // call searches the tree anew.
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Default hooks do nothing; subclasses override them to react to the state-view callbacks and
     * retry actions.
     */
    open fun onStatusViewShown(status: View, v: Int) {}

    open fun onStatusViewHidden(status: View, v: Int) {}

    open fun onNetworkRetry() {}

    open fun onErrorRetry() {}

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Default title-bar parts are all null; subclasses override whichever they supply.
     */
    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so without clearing them findViewById
        // would return them after the view is recreated.
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }
}
