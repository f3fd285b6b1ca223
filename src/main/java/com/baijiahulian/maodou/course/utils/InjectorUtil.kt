/*
 * Builds a MemoryDataViewModelFactory around CourseDataRepo.instance, which is exposed to the
 * factory only as ICourseDataRepo.
 */
package com.baijiahulian.maodou.course.utils

import com.baijiahulian.maodou.course.factory.MemoryDataViewModelFactory
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.data.repo.ICourseDataRepo

object InjectorUtil {

    private  fun getMemoryDataRepo(): ICourseDataRepo {
        return CourseDataRepo.instance
    }

    /**
     * Each call creates a new factory.
     */
    fun getMemoryDataViewModelFactory(): MemoryDataViewModelFactory {
        return MemoryDataViewModelFactory(getMemoryDataRepo())
    }

}
