package com.baijiahulian.maodou.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.SearchJumpEvent
import com.baijiahulian.maodou.ui.adapter.HomePoemMapAdapter
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.ui.manager.CurrentCourseManager
import com.baijiahulian.maodou.utils.AppDataCache
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import kotlinx.android.synthetic.main.activity_home_poem.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 诗文主页：the poem home (route /home/HomePoemActivity). The courses of the weeks in one row, as
 * HomePoemMapAdapter lays them out; an open course starts the poem course, a closed one the buy
 * page the server offers; the search button opens the poem search, and a poem found there opens as its course would.
 */
class HomePoemActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    companion object {
        const val TAG = "HomePoemActivity"

        /** Course id to what happened to it since the home loaded (2: its study report was seen). */
        val courseStateMap = mutableMapOf<Int, Int>()

        /** The screen height the map's floating rows centre on. */
        @JvmField
        var screenHeight = 0

        fun getScreenHeight(): Int = screenHeight
    }

    private lateinit var mapAdapter: HomePoemMapAdapter
    private var homeInfo: HomeInfo? = null
    private var weekInfoList: List<WeekInfo> = emptyList()

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_home_poem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenHeight = resources.displayMetrics.heightPixels
        mapAdapter = HomePoemMapAdapter()
        homePoemRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        homePoemRecyclerView.adapter = mapAdapter
        mapAdapter.setOnItemClickListener(object : OnMapItemClickListener {
            override fun onItemClick(clickedView: View, weekPosition: Int, clickPositionInWeek: Int, any: Any) {
                if (any is CourseInfo) onCourseClick(any)
            }
        })
        homePoemSearch.setOnClickListenerWithEffect {
            ARouter.getInstance().build("/ui/SearchActivity").navigation(this)
        }
        EventBus.getDefault().register(this)
        loadHome()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: RefreshHomeEvent) {
        loadHome()
    }

    /** A poem found by the search: the home opens it as if its course was tapped on the map. */
    @Subscribe
    fun onSearchJump(event: SearchJumpEvent) {
        val info = weekInfoList.flatMap { it.courseInfoList }.firstOrNull { it.courseId == event.courseInfo.courseId }
        if (info != null) onCourseClick(info)
    }

    /** The weeks (v3 course/home) and then the home info (v5 course/homeInfo), as the map needs both. */
    private fun loadHome() {
        val uid = AuthManager.instance.userId
        lifecycleScope.launch {
            try {
                val course = mViewModel.getHomeCourseData(uid, compositeDisposable)
                val info = mViewModel.getHomeInfoData(uid, compositeDisposable)
                homeInfo = info
                HomeInfoManager.setHomeInfo(info)
                AppDataCache.vipState = info.vipState
                weekInfoList = course.weekInfoList ?: emptyList()
                mapAdapter.isBuy(info.vipState)
                mapAdapter.setData(weekInfoList, course.currentCourseId, null, info.courseLevel, 1, false, null)
                val position = mapAdapter.findCurrentLearnCoursePosition(course.currentCourseId)
                if (position >= 0) homePoemRecyclerView.scrollToPosition(position)
            } catch (e: Exception) {
                XLog.d(TAG, "home load failed: $e")
                mStatusLayoutManager?.showError()
            }
        }
    }

    private fun onCourseClick(info: CourseInfo) {
        if (info.trySeeState == 1) {
            CurrentCourseManager.instance.setCurrentCourseId(info.courseId)
            ARouter.getInstance().build("/course/MaodouLovePoemCourseActivity")
                .withInt("course_id", info.courseId)
                .withInt("course_week_id", info.courseWeekId)
                .withString("course_title", info.courseName)
                .withString("course_session_name", info.courseSessionName)
                .withString("course_url", info.courseUrl)
                .withLong("course_version", info.courseVersion)
                .withInt("course_progress", info.progress)
                .navigation(this)
            return
        }
        val buyUrl = homeInfo?.canBuyInfo?.buyUrl
        if (homeInfo?.canBuyInfo?.canBuy == 1 && !buyUrl.isNullOrEmpty()) {
            ARouter.getInstance().build("/ui/PayWebViewActivity")
                .withString("url", buyUrl)
                .navigation(this)
        } else {
            showToast(getString(R.string.study_previous_course_firstly))
        }
    }
}
