/*
 * Shows a horizontal list of course levels and, below it, the picture and text of the chosen
 * level. The levels come from one getCourseIntroduction call through ioToMain, and the result is
 * kept in levels so showLevel can redraw the tabs with the chosen one marked. Both the first load
 * and a tab tap go through showLevel. The subscription is added to compositeDisposable.
 */
package com.baijiahulian.maodou.introduction

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import io.reactivex.rxkotlin.addTo

/**
 * 课程介绍 (/introduction/CourseInfoActivity), from the home's course-information entry: the
 * course's levels as tabs (CourseInfoAdapter), the home's level ("course_level_key") chosen first,
 * and the chosen level's introduction (its picture and lines). A tab chooses its level.
 */
class CourseInfoActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    private val courseInfoAdapter = CourseInfoAdapter()
    /**
     * Empty until the introduction arrives, and the adapter holds no tabs before then.
     */
    private var levels: List<CourseLevel> = emptyList()

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_course_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 when the extra is missing. If no level matches, the first level is shown,
        // and an empty list shows nothing.
        val curLevel = intent.getIntExtra("course_level_key", 0)
        findViewById<RecyclerView>(R.id.courseInfoLevelList).apply {
            layoutManager = LinearLayoutManager(this@CourseInfoActivity, RecyclerView.HORIZONTAL, false)
            adapter = courseInfoAdapter
        }
        // The adapter hands its item back untyped, so the cast relies on it holding only
        // CourseLevel items.
        courseInfoAdapter.setOnItemClickListener { _, _, data -> showLevel(data as CourseLevel) }
        findViewById<View>(R.id.courseInfoBack).setOnClickListenerWithEffect { finish() }
        mViewModel.getCourseIntroduction(AuthManager.instance.userId)
            .ioToMain()
            .subscribe({ result ->
                levels = result.levelList
                (levels.firstOrNull { it.level == curLevel } ?: levels.firstOrNull())?.let { showLevel(it) }
            }, {
                // A failure is only logged, and the screen stays with no tabs and no content.
                XLog.e("CourseInfoActivity", "getCourseIntroduction error = [$it]")
            }).addTo(compositeDisposable)
    }

    private fun showLevel(level: CourseLevel) {
        // The whole list goes in with the chosen level number, so the adapter can redraw every tab
        // and mark this one.
        courseInfoAdapter.setData(level.level, levels)
        val image = findViewById<ImageView>(R.id.courseInfoImg)
        if (level.bgImageUrl.isNotEmpty()) {
            Glide.with(this).load(level.bgImageUrl).into(image)
        } else {
            // Clearing the drawable keeps a previous level's picture from staying when this level
            // has none.
            image.setImageDrawable(null)
        }
        // Both content lists are joined with empty entries dropped, one per line: contents ["a",
        // ""] and contentThree ["b"] give "a\nb".
        findViewById<FontTextView>(R.id.courseInfoContent).text =
            (level.contents + level.contentThree).filter { it.isNotEmpty() }.joinToString("\n")
    }
}
