/*
 * Creates the activity's view model in onCreate through ViewModelProvider, using the subclass's
 * factory when getViewModelFactory returns one. It also holds a CompositeDisposable that is
 * disposed in onDestroy.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.GenericTypeUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmActivity<VM : BaseViewModel> : BaseActivity() {
    protected lateinit var mViewModel: VM
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is built before the view model, so it exists for anything set up from here on.
        // After it is disposed in onDestroy, anything added to it is disposed at once.
        compositeDisposable = CompositeDisposable()
        mViewModel = createViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    @Suppress("UNCHECKED_CAST")
    open fun createViewModel(): VM {
        val viewModelClass = GenericTypeUtils.getViewModelClass(javaClass)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(viewModelClass) as VM
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(viewModelClass) as VM
        }
    }


    /**
     * 设置ViewModelFactory
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

}
