/*
 * Loads the radio course list grouped by level and shows one level tab per level above a
 * ViewPager2 of course pages. It then sends the checked course ids back through the view model.
 * onCreate reads the starting level and gets the view model before requesting data. The request's
 * success callback sorts the levels, creates the pager adapter and builds the tabs, then selects
 * the tab that matches the starting level. Clicking a tab lays a highlighted copy over it and
 * moves the pager to that tab's list index. Saving posts EditCustomListEvent on success, and
 * leaving posts CancelEditEvent.
 */
package com.baijiahulian.maodou.radio.poem

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.adapter.RadioCustomViewPagerAdapter
import com.baijiahulian.maodou.radio.model.RadioCourseBean
import com.baijiahulian.maodou.radio.model.RadioCourseListBean
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.baijiahulian.maodou.widget.FontTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus

class RadioCustomEditActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val TAG = "RadioCustomEditActivity"
    }

    /**
     * Highlighted overlay drawn on top of the selected level tab; a new one replaces it on every
     * level click.
     */
    private var bigSelectView: FontTextView? = null
    private var mViewModel: RadioPoemViewModel? = null
    private var adapter: RadioCustomViewPagerAdapter? = null
    /**
     * Kept sorted by ascending level once loaded; an index in this list is both a pager page index
     * and a tab's tag.
     */
    private val levelCourseInfoList = mutableListOf<RadioCourseListBean>()
    /**
     * Holds the load and save subscriptions; cleared in onDestroy so their callbacks stop once the
     * screen is torn down.
     */
    private var mDisposable = CompositeDisposable()

    //上一页面传来的当前等级
    private var currentCourseLevel = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when the extra is absent; compared later against each tab id minus one.
        currentCourseLevel = intent.getIntExtra("arg_param_current_level", 1)
        XLog.debug(TAG, "currentCourseLevel:$currentCourseLevel")
        mViewModel = ViewModelProvider(this).get(RadioPoemViewModel::class.java)
        // The tabs and the pager adapter are built in the request's success callback, so initView
        // only configures views from the layout.
        requestData()
        initView()
    }

    override fun getLayout() = R.layout.activity_radio_custom_edit

    override fun onDestroy() {
        mDisposable.clear()
        super.onDestroy()
    }

    private fun initView() {
        findViewById<FontTextView>(R.id.saveListen).setOnClickListenerWithEffect(this)
        findViewById<FontTextView>(R.id.cancelEdit).setOnClickListenerWithEffect(this)
        findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect {
            onBackPressed()
        }

        //依据机型调整距离顶部的距离 Pad:28dp 手机:22dp
        val params = findViewById<ConstraintLayout>(R.id.levelContainer).layoutParams as ConstraintLayout.LayoutParams
        // Top margin of the level row depends on device type.
        if (DeviceUtils.isPad(this)) {
            XLog.debug(TAG, "is Pad")
            params.topMargin = AutoSizeUtils.dp2px(this, 28F)
        } else {
            XLog.debug(TAG, "is not Pad")
            params.topMargin = AutoSizeUtils.dp2px(this, 22F)
        }
        findViewById<ConstraintLayout>(R.id.levelContainer).layoutParams = params
    }

    override fun onBackPressed() {
        // Every back exit, including the cancel button, posts CancelEditEvent before closing, so
        // listeners know nothing was saved.
        EventBus.getDefault().post(CancelEditEvent())
        finish()
    }

    private fun requestData() {
        showLoadingView(true)
        if (mViewModel == null) {
            return
        }
        mViewModel!!.getRadioCourseList(null).ioToMain().subscribe({
            showLoadingView(false)
            levelCourseInfoList.clear()
            levelCourseInfoList.addAll(it.courseList)
            // Subtraction comparator orders by level, e.g. levels 3, 1, 2 become 1, 2, 3.
            levelCourseInfoList.sortWith(Comparator { o1, o2 -> o1.level - o2.level })
            initViewPager()
            // The adapter gets the sorted list, so pager page i shows levelCourseInfoList[i].
            adapter?.setData(levelCourseInfoList)
            handleLevelShow()
            XLog.debug(TAG, "getRadioCourseList success:$it")
        }, {
            showLoadingView(false)
            XLog.debug(TAG, "getRadioCourseList error:${it.message}")
        }).addTo(mDisposable)
    }

    private fun initViewPager() {
        adapter = RadioCustomViewPagerAdapter(this)
        // Swiping is disabled, so pages change only through level clicks. Direction is fixed to
        // LTR so page order does not flip under right-to-left locales.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).layoutDirection = View.LAYOUT_DIRECTION_LTR
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
    }

    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
            findViewById<LottieAnimationView>(R.id.loadingAv)
                .setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv)
                .playAnimOnViewWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.loadingAv))
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    /**
     * 左侧等级UI显示
     */
    private fun handleLevelShow() {
        XLog.debug(TAG, "levelList:${levelCourseInfoList.isEmpty()}")
        levelCourseInfoList.sortWith(Comparator { o1, o2 -> o1.level - o2.level })
        XLog.debug(TAG, "levelList:$levelCourseInfoList")
        var lastTextView: FontTextView? = null
        // Walks the list from last to first. The first tab made (highest level) is anchored to the
        // parent's right edge, and each later tab is right-anchored to the previous one with a
        // 70dp gap. For levels 1, 2, 3 the tab for 3 sits at the right, 2 left of it and 1
        // leftmost.
        for (i in 0 until levelCourseInfoList.size) {
            val endIndex = levelCourseInfoList.size - 1 - i
            val levelTextView = createLevelView(
                viewId = levelCourseInfoList[endIndex].level + 1,
                viewText = levelCourseInfoList[endIndex].levelName,
                positionInList = endIndex
            )
            levelTextView.setOnClickListenerWithEffect(this)
            findViewById<ConstraintLayout>(R.id.levelContainer).addView(levelTextView)
            val params = levelTextView.layoutParams as ConstraintLayout.LayoutParams
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            if (lastTextView == null) {
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                params.rightToRight = lastTextView.id
                //两个item间距70dp
                params.rightMargin = AutoSizeUtils.dp2px(this, 70F)
            }
            levelTextView.layoutParams = params
            lastTextView = levelTextView
        }
        //创建完成后给默认选中的设置属性
        for (i in 0 until findViewById<ConstraintLayout>(R.id.levelContainer).childCount) {
            if (currentCourseLevel == findViewById<ConstraintLayout>(R.id.levelContainer)[i].id - 1 &&
                findViewById<ConstraintLayout>(R.id.levelContainer)[i] is FontTextView
            ) {
                levelClick(findViewById<ConstraintLayout>(R.id.levelContainer)[i] as FontTextView)
                break
            }
        }
    }

    private fun createLevelView(
        viewId: Int,
        viewText: String,
        positionInList: Int
    ): FontTextView {
        val levelTextView = FontTextView(this)
        levelTextView.text = viewText
        levelTextView.textSize = 13F
        // Tag carries the list index that levelClick turns into the pager page; the overlay passes
        // -1.
        levelTextView.tag = positionInList
        levelTextView.id = viewId
        levelTextView.gravity = Gravity.CENTER
        levelTextView.setBackgroundResource(R.drawable.radio_custom_edit_level_no_select)
        levelTextView.setTextColor(ContextCompat.getColor(this, R.color.color_FFFFFF))
        return levelTextView
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the save and cancel buttons; any other view is treated
        // as a level tab.
        when (v) {
            findViewById<FontTextView>(R.id.saveListen) -> {
                editCustomList()
            }
            findViewById<FontTextView>(R.id.cancelEdit) -> {
                onBackPressed()
            }
            //主要是等级点击
            else -> {
                levelClick(v as FontTextView?)
            }
        }
    }

    private fun editCustomList() {
        // Flattens every level's courses so checked courses on all pages are saved, not just the
        // visible page.
        val allCourseList = mutableListOf<RadioCourseBean>()
        val courseIdList = mutableListOf<Int>()
        for (level in levelCourseInfoList) {
            allCourseList.addAll(level.courses)
        }
        for (course in allCourseList.indices) {
            if (allCourseList[course].isChecked) {
                courseIdList.add(allCourseList[course].courseId)
            }
        }
        XLog.debug(TAG, "courseIds截取后:$courseIdList")
        // With nothing checked a toast is shown and no request is made.
        if (courseIdList.isEmpty()) {
            showToastOnTop("至少需要选择一首古诗哦")
            return
        }
        // List.toString gives e.g. "[12, 34]"; cutting the first and last characters yields "12,
        // 34", and the loop below drops spaces to give "12,34".
        var courseIds = courseIdList.toString()
        courseIds = courseIds.substring(
            startIndex = 1,
            endIndex = courseIds.length - 1
        )
        XLog.debug(TAG, "courseIds截取后:$courseIds")

        val builder = StringBuilder()
        courseIds.toCharArray().forEach {
            if (it != ' ') {
                builder.append(it)
            }
        }
        courseIds = builder.toString()
        XLog.debug(TAG, "courseIds最后:$courseIds")
        if (mViewModel == null) {
            return
        }
        showLoadingView(true)
        // On success this notifies listeners and closes. On error it only hides the loading layer,
        // leaving the user's selection on screen.
        mViewModel!!.editCustomList(courseIds).ioToMain().subscribe({
            showLoadingView(false)
            XLog.debug(TAG, "editCustomList is success $it")
            EventBus.getDefault().post(EditCustomListEvent())
            finish()
        }, {
            showLoadingView(false)
            XLog.debug(TAG, "editCustomList is error ${it.message}")
        }).addTo(mDisposable)
    }

    //点击左边等级的处理
    private fun levelClick(view: FontTextView?) {
        if (view == null) {
            return
        }
        XLog.debug(TAG, "levelClick:${view.text}   ${findViewById<ConstraintLayout>(R.id.levelContainer).childCount}")
        // When the container holds more children than there are levels, an earlier overlay is
        // taken to be present and is removed first. On the first selection the counts match and
        // nothing is removed.
        if (findViewById<ConstraintLayout>(R.id.levelContainer).childCount != levelCourseInfoList.size) {
            findViewById<ConstraintLayout>(R.id.levelContainer).removeView(bigSelectView)
        }
        // Overlay uses id 100 and tag -1, so the selection loop's id check and the page lookup do
        // not treat it as a level tab.
        bigSelectView = createLevelView(viewId = 100, viewText = "", positionInList = -1)
        bigSelectView?.textSize = 15F
        bigSelectView?.text = view.text
        bigSelectView?.setTextColor(ContextCompat.getColor(this, R.color.color_526FA4))
        bigSelectView?.setBackgroundResource(R.drawable.radio_custom_edit_level_select)
        findViewById<ConstraintLayout>(R.id.levelContainer).addView(bigSelectView)
        val params = bigSelectView?.layoutParams as ConstraintLayout.LayoutParams
        // Constrained to all four sides of the chosen tab so the overlay covers it, nudged 4dp
        // from its left edge.
        params.topToTop = view.id
        params.bottomToBottom = view.id
        params.leftToLeft = view.id
        params.leftMargin = AutoSizeUtils.dp2px(this, 4F)
        params.rightToRight = view.id
        bigSelectView?.layoutParams = params
        //选中的等级自身不处理点击
        bigSelectView?.setOnClickListener { }
        // The tag set in createLevelView is the level's index in the sorted list, which equals its
        // pager page.
        val index = view.tag as Int
        findViewById<ViewPager2>(R.id.viewPager).currentItem = index
    }

    /**
     * Empty classes posted through EventBus as save and cancel signals.
     */
    class EditCustomListEvent
    class CancelEditEvent
}
