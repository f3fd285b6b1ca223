/*
 * Base for plain fragments that get a ViewModel of the subclass's generic type, scoped to the
 * fragment and created in onViewCreated, plus an RxJava disposable container disposed in
 * onDestroy; mViewModel must not be read before onViewCreated runs.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseFragment
import com.ixtavan.ei.common.utils.GenericTypeUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmFragment<VM : BaseViewModel> : BaseFragment() {

    //BASE_MVVM
    protected lateinit var mViewModel: VM
    protected var mDisposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = createViewModel()
    }

    private fun createViewModel(): VM {
        val clazz = GenericTypeUtils.getGeneric<VM>(javaClass)
        // The factory getter runs twice, so an override should return a consistent factory; with
        // null, the default provider is used.
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clazz)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? = null
}
