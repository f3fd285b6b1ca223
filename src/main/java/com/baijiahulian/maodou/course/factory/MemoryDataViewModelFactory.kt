package com.baijiahulian.maodou.course.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.course.viewmodel.MemoryViewModel
import com.baijiahulian.maodou.data.repo.ICourseDataRepo

/**
 * Makes the memory game's view model on the course data repo it is given.
 */
class MemoryDataViewModelFactory(private val courseDataRepo: ICourseDataRepo) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(MemoryViewModel::class.java)) { "no view model ${modelClass.name}" }
        return modelClass.cast(MemoryViewModel(courseDataRepo))!!
    }
}
