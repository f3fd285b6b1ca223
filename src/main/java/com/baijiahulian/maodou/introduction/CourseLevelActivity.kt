/*
 * Lets a parent pick a course level and switch the child to it. getCourseLevel loads the levels,
 * marks the one whose id equals the passed extra, and pre-chooses it. Tapping a card replaces the
 * choice, and the sure button sends switchCourseLevel for it. Only a response code of "0" posts
 * RefreshHomeEvent and finishes; any other code or an error shows the failure toast and keeps the
 * screen open.
 */
package com.baijiahulian.maodou.introduction

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.level.adapter.CourseLevelAdapter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus

/**
 * 难度切换 (/introduction/CourseLevelActivity), from the parent centre's level switch: the course
 * levels the server offers as cards (CourseLevelAdapter), the child's level ("course_level_key")
 * chosen first. A card chooses a level; the button switches the child's course to it, has the home
 * load its course map again and closes.
 */
class CourseLevelActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    private lateinit var levelAdapter: CourseLevelAdapter
    /**
     * Stays null until the levels load, or after loading if no level matches, and the sure button
     * does nothing while it is null.
     */
    private var chosen: CourseLevel? = null

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_course_level

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This value is compared with each level's id, not its level number, and defaults to 0.
        val curLevel = intent.getIntExtra("course_level_key", 0)
        levelAdapter = CourseLevelAdapter(this)
        findViewById<RecyclerView>(R.id.courseLevelList).apply {
            layoutManager = LinearLayoutManager(this@CourseLevelActivity, RecyclerView.HORIZONTAL, false)
            adapter = levelAdapter
        }
        levelAdapter.setOnItemClickListener(object : CourseLevelAdapter.OnItemClickListener {
            override fun onClick(level: CourseLevel, position: Int, view: View) {
                // Only the choice is kept here, and the adapter draws any card highlighting.
                chosen = level
            }
        })
        findViewById<View>(R.id.courseLevelBack).setOnClickListenerWithEffect { finish() }
        findViewById<View>(R.id.courseLevelSure).setOnClickListenerWithEffect {
            chosen?.let { switchLevel(it) }
        }
        mViewModel.getCourseLevel(AuthManager.instance.userId)
            .ioToMain()
            .subscribe({ result ->
                result.levelList.forEach { it.isSelected = it.id == curLevel }
                // The pre-selected level becomes the choice, so pressing sure at once re-sends the
                // current level.
                chosen = result.levelList.firstOrNull { it.isSelected }
                levelAdapter.setData(result.levelList)
            }, {
                // A failed load leaves the list empty and the choice null, so the sure button
                // stays inert.
                XLog.e("CourseLevelActivity", "getCourseLevel error = [$it]")
            }).addTo(compositeDisposable)
    }

    private fun switchLevel(level: CourseLevel) {
        mViewModel.switchCourseLevel(AuthManager.instance.userId, level.id)
            .ioToMain()
            .subscribe({ response ->
                if (response.code == "0") {
                    // The event is posted before finish. HomePoemActivity subscribes to
                    // RefreshHomeEvent and calls loadHome, so the map reloads with the new level.
                    EventBus.getDefault().post(RefreshHomeEvent())
                    finish()
                } else {
                    // A code other than "0" means the switch was refused. The screen stays open so
                    // another level can be tried.
                    showToast(R.string.course_level_failed)
                }
            }, {
                XLog.e("CourseLevelActivity", "switchCourseLevel error = [$it]")
                // A request error ends in the same toast as a refused switch.
                showToast(R.string.course_level_failed)
            }).addTo(compositeDisposable)
    }
}
