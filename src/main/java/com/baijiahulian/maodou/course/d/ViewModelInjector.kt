package com.baijiahulian.maodou.course.d

import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.course.utils.InjectorUtil

/**
 * The view model factory of the memory game, on the shared course data repo (InjectorUtil).
 */
object ViewModelInjector {

    fun createViewModelFactory(): ViewModelProvider.Factory = InjectorUtil.getMemoryDataViewModelFactory()
}
