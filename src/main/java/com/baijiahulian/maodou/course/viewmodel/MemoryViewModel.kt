package com.baijiahulian.maodou.course.viewmodel

import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.ixtavan.ei.common.mvvm.BaseViewModel
import io.reactivex.Observable
import java.io.File

/**
 * The memory game's data: the local packages the game page needs (the memory cards' pages, the
 * review class and the game hall, unpacked from the app when they are not there yet) and the game
 * page itself.
 */
class MemoryViewModel(private val courseDataRepo: ICourseDataRepo) : BaseViewModel() {

    fun prepareCourseData() = courseDataRepo.checkMemory()

    fun prepareCardData() = courseDataRepo.checkReviewClass()

    fun prepareResourceData() = courseDataRepo.checkGameCenter()

    /** The game page (index.html) of the folder [dir]. */
    fun loadGameData(dir: String): Observable<String> =
        courseDataRepo.getHtmlFromFile(dir + File.separator + "index.html")
}
