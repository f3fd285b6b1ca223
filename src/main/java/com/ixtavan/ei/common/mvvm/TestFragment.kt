/*
 * Fragment on TestViewModel that overrides getViewModelFactory to return a TestViewModelFactory
 * with fixed arguments.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModelProvider

class TestFragment : BaseMvvmFragment<TestViewModel>() {
    override fun getViewModelFactory(): ViewModelProvider.Factory? = TestViewModelFactory(1, 1, "")

    override fun getLayout(): Int {
        TODO("Not yet implemented")
    }
}
