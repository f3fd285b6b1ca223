/*
 * Builds a NewYearViewModelFactory on the shared NewYearRepo; each call gives a new factory but
 * the same repository.
 */
package com.baijiahulian.maodou.activity.newyear.utils

import com.baijiahulian.maodou.activity.newyear.factory.NewYearViewModelFactory
import com.baijiahulian.maodou.activity.newyear.repo.NewYearRepo

object NewYearInjectorUtil {
    fun getNewYearViewModelFactory(): NewYearViewModelFactory {
        return NewYearViewModelFactory(NewYearRepo.instance)
    }
}
