/*
 * Hands the ViewModelProvider a NewYearViewModel built over the repo passed in; a request for any
 * other class fails.
 */
package com.baijiahulian.maodou.activity.newyear.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.activity.newyear.repo.INewYearRepo
import com.baijiahulian.maodou.activity.newyear.viewmodel.NewYearViewModel

/**
 * Makes the New Year screens' view model over the repo it is given.
 */
class NewYearViewModelFactory(private val repo: INewYearRepo) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of NewYearViewModel, such as ViewModel itself,
        // and returns a NewYearViewModel for it.
        if (modelClass.isAssignableFrom(NewYearViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return NewYearViewModel(repo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
    }
}
