/*
 * Gives screens one ViewModelProvider.Factory that builds any view model by reflection. It takes
 * the class's first public constructor, maps each parameter type to a shared repo singleton and
 * calls the constructor with them. Matching goes by the declared parameter type, so a view model's
 * constructor may name only the types listed in repoOf. Any other parameter type throws
 * IllegalArgumentException when the view model is created.
 */
package com.baijiahulian.maodou.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.baijiahulian.maodou.data.repo.CardRepo
import com.baijiahulian.maodou.data.repo.ICardRepo
import com.baijiahulian.maodou.data.repo.IWorksRepo
import com.baijiahulian.maodou.data.repo.WorksRepo
import com.baijiahulian.maodou.data.repo.HomeCourseRepo
import com.baijiahulian.maodou.data.repo.IHomeCourseRepo
import com.baijiahulian.maodou.data.repo.IPayRepo
import com.baijiahulian.maodou.data.repo.PayRepo
import com.baijiahulian.maodou.data.repo.ILoginRepo
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.level.model.repo.UserLevelRepo
import com.baijiahulian.maodou.level.model.repo.UserLevelRepoImpl
import com.baijiahulian.maodou.data.repo.IProfileRepo
import com.baijiahulian.maodou.data.repo.ProfileRepo
import com.baijiahulian.maodou.radio.model.IRadioRepo
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.learntools.repo.IPictureHomeRepo
import com.baijiahulian.maodou.learntools.repo.PictureHomeRepo
import com.baijiahulian.maodou.learntools.repo.ILearningRepo
import com.baijiahulian.maodou.learntools.repo.LearningRepo

/**
 * The view model factory of the screens: a view model gets the shared repo of each type its
 * constructor names.
 */
object ViewModelFactoryHolder {

    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // constructors lists only public constructors, in no guaranteed order, and first()
            // throws when there are none, so a view model with more than one public constructor
            // may be built through any of them.
            val constructor = modelClass.constructors.first()
            return modelClass.cast(constructor.newInstance(*constructor.parameterTypes.map { repoOf(it) }.toTypedArray()))!!
        }
    }

    /**
     * Types are compared exactly, so a parameter declared as a concrete class such as RadioRepo,
     * rather than IRadioRepo, falls to the else branch.
     */
    private fun repoOf(type: Class<*>): Any = when (type) {
        IRadioRepo::class.java -> RadioRepo.instance
        IPayRepo::class.java -> PayRepo.instance
        ILoginRepo::class.java -> LoginRepo.instance
        UserLevelRepo::class.java -> UserLevelRepoImpl.instance
        ICourseDataRepo::class.java -> CourseDataRepo.instance
        IProfileRepo::class.java -> ProfileRepo.instance
        ICardRepo::class.java -> CardRepo.instance
        IPictureHomeRepo::class.java -> PictureHomeRepo.instance
        ILearningRepo::class.java -> LearningRepo.INSTANCE
        IWorksRepo::class.java -> WorksRepo.instance
        IHomeCourseRepo::class.java -> HomeCourseRepo.instance
        else -> throw IllegalArgumentException("no repo of type ${type.name}")
    }

    fun getFactory(): ViewModelProvider.Factory = factory
}
