package com.baijiahulian.maodou.learntools.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.repo.ILearningRepo
import io.reactivex.Observable

/**
 * The picture book's reading and recite challenge screens: the user's recite record of a book.
 */
class PictureReadAndReciteViewModel(private val repo: ILearningRepo) : BaseViewModel() {

    fun queryPictureRecite(picBookId: Int): Observable<PictureReciteResult> =
        repo.pictureReciteRecordQuery(AuthManager.instance.userId, picBookId)
}
