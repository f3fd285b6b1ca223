/*
 * Runs a profile setup flow that swaps a birthday page, a level page and an exclusive page inside
 * one fragment container, steered by bus events that those pages post. Whether the level pages
 * exist is decided by AuthManager's isShowLevel flag; when it is off, only the birthday page is
 * used and leaving it saves the profile straight away. Nickname, birthday and level id are cached
 * in fields on every page change, so back navigation and the final save reuse them. Saving goes
 * through the view model's editUserInfo, and a FinishChangeLevelEvent then reports, navigates
 * onward and closes the activity.
 */
package com.baijiahulian.maodou.level.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.VisitorLoginEvent
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.LeakUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import com.alibaba.android.arouter.launcher.ARouter
import java.util.Calendar
import java.util.Date
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelectLevelActivity : BaseMvvmActivity<SelectLevelViewModel>() {
    override fun getLayout(): Int {
        return R.layout.activity_select_level
    }

    /**
     * The level and exclusive fragments stay null when needShowLevel is false. The `!!` uses
     * further down rely on onChangeLevelFragment routing types 1 and 2 to them only when levels
     * are shown.
     */
    private var birthdayFragment: BrithdayFragment? = null
    private var selectLevelFragment: SelectLevelFragment? = null
    private var exclusiveFragment: ExclusiveFragment? = null

    /**
     * Selection state that is cached from the latest event and read by back navigation and
     * editInfo.
     */
    private var currentLevelId: Int = 0
    private var levelItems: ArrayList<LevelItem> = ArrayList()

    private var currentNickName: String = ""
    private var birthday: Date = Date()
    /**
     * Stays 60 until fetchUserLevel succeeds. It is handed to the level page as level_diff_month.
     */
    private var diffMonth: Int = 60
    private var from = "splash"

    /**
     * These values match the literal bundle keys used in changeToBirthdayFragment and
     * changeToLevelFragment.
     */
    companion object {
        const val BIRTHDAY = "brithday"
        const val FRAGMENT_BIRTHDAY = 0
        const val FRAGMENT_LEVEL = 1
        const val FRAGMENT_EXCLUSIVE = 2
        const val LEVEL_DIFF_MONTH = "level_diff_month"
        const val LEVEL_ITEMS = "level_items"
        const val NEED_SHOW_LEVEL = "need_show_level"
        const val NICKNAME = "nikename"
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * initView and initFragment both read needShowLevel, so the title layout and the set of
     * created fragments agree. The bus is registered after setup, and onDestroy unregisters it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initFragment()
        initData()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        LeakUtil.fixSoftInputLeaks(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows either the level title group or the birthday-only text, never both.
     */
    private fun initView() {
        if (needShowLevel()) {
            findViewById<Group>(R.id.levelTitleGroup).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.onlyBrithdayTv).visibility = View.GONE
        } else {
            findViewById<FontTextView>(R.id.onlyBrithdayTv).visibility = View.VISIBLE
            findViewById<Group>(R.id.levelTitleGroup).visibility = View.GONE
        }
    }

    private fun initData() {
        // Read before the early return, so goToHome has the caller's source even when levels are
        // hidden. It falls back to "splash" when the extra is absent.
        from = intent.getStringExtra("from") ?: "splash"
        if (!needShowLevel()) {
            return
        }

        // On success the list is cleared and refilled in place, so the same ArrayList is later
        // passed to the level page. On failure the error is only logged, leaving levelItems empty
        // and diffMonth at 60.
        mViewModel.fetchUserLevel()
            .ioToMain()
            .subscribe({ level ->
                XLog.debug("BaseActivity", "拉取网络数据失败： ${level.userLevelList}  diffMonth : $diffMonth")
                levelItems.clear()
                levelItems.addAll(level.userLevelList)
                diffMonth = level.diffMonth
            }, {
                XLog.debug("BaseActivity", "${it.message}")
            }).addTo(compositeDisposable)

    }

    /**
     * Only the birthday page is added at start, tagged "brithdayFragment". Later pages replace it
     * in the same container.
     */
    private fun initFragment() {
        birthdayFragment = BrithdayFragment()
        if (needShowLevel()) {
            selectLevelFragment = SelectLevelFragment()
            exclusiveFragment = ExclusiveFragment()
        }

        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, birthdayFragment!!,
            "brithdayFragment").commit()
    }

    /**
     * Only a value of exactly 1 counts as true. The flag is re-read on every call, so each check
     * sees its current value.
     */
    private fun needShowLevel(): Boolean {
        XLog.debug("BaseActivity", "need show level : ${AuthManager.instance.isShowLevel}")
        return AuthManager.instance.isShowLevel == 1
    }

    /**
     * Replace removes the previous page, so the tags show which page is current. With no level
     * page found, back closes the activity. From the level page, it returns to the birthday page
     * as a type 0 event carrying the cached values.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag("selectLevelFragment") == null) {
            finish()
        } else {
            if (supportFragmentManager.findFragmentByTag("exclusiveFragment") == null) {
                changeToBirthdayFragment(ChangeLevelFragmentEvent(0, currentNickName, birthday,
                    currentLevelId))
            } else {
                finish()
            }
        }
    }

    /**
     * With levels shown, types 0, 1 and 2 pick a page and other types are ignored. With levels
     * hidden, any non-zero type caches the event's data and saves at once.
     */
    @Subscribe
    fun onChangeLevelFragment(event: ChangeLevelFragmentEvent) {
        if (needShowLevel()) {
            if (event.type == 0) { // show birthday page
                changeToBirthdayFragment(event)
            } else if (event.type == 1) {
                changeToLevelFragment(event)
            } else if (event.type == 2) {
                changeToExclusiveFragment(event)
            }
        } else {
            if (event.type == 0) { // show birthday page
                changeToBirthdayFragment(event)
            } else {
                currentNickName = event.nickName
                currentLevelId = event.levelId
                birthday = event.birthday
                editInfo()
            }
        }
    }

    /**
     * Updates the cache and marks as selected every item whose id equals the event's levelId,
     * clearing the flag on all others.
     */
    @Subscribe
    fun onChangeLevel(event: ChangeLevelEvent) {
        currentLevelId = event.levelId
        currentNickName = event.nickName
        birthday = event.birthday
        for (item in levelItems) item.isSelected = item.id == event.levelId
    }

    /**
     * Date.month is zero-based, and report compares it with Calendar.MONTH, which is also
     * zero-based. Visitors go to the training camp and everyone else goes to goToHome. The
     * tracking call and finish run in both cases.
     */
    @Subscribe
    fun onFinishChangeLevel(event: FinishChangeLevelEvent) {
        // Date.year counts from 1900, the calendar year in report() does not
        report(birthday.month, birthday.year + 1900)
        if (AuthManager.instance.isVisitorLoggedIn()) {
            ARouter.getInstance()
                .build("/ui/TrainingCampActivity")
                .navigation(this)
        } else {
            goToHome()
        }
        val map = HashMap<String, String>()
        map["improve_information_method"] = "登录页"
        ReportConstants.track("information_filled", ReportConstants.createJSONObject(map))
        finish()
    }

    /**
     * Hides the title and removes the container's top margin before showing the exclusive page.
     * Opening this page also saves the profile through editInfo.
     */
    private fun changeToExclusiveFragment(event: ChangeLevelFragmentEvent) {
        findViewById<Group>(R.id.levelTitleGroup).visibility = View.GONE
        (findViewById<FragmentContainerView>(R.id.fragmentContainer).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            0
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.fragmentContainer, exclusiveFragment!!, "exclusiveFragment")
        beginTransaction.commit()
        currentNickName = event.nickName
        currentLevelId = event.levelId
        birthday = event.birthday

        editInfo()
    }

    /**
     * The year and month are converted for the request: a Date for March 2019 has year 119 and
     * month 2, which are sent as 2019 and 3. On success, shouldShowTrainingCamp becomes true only
     * when extInfo holds "isShow" equal to 1. A null map or a missing key gives false.
     */
    private fun editInfo() {
        XLog.debug("BaseActivity",
            "currentNikeName : ${currentNickName}  brithday$birthday  currentLevelId :${currentLevelId}")
        mViewModel.editUserInfo(AuthManager.instance.userId,
            currentNickName,
            AuthManager.instance.firstLogin,
            -1, 1900 + birthday.year,
            1 + birthday.month,
            null,
            currentLevelId,
            0)
            .ioToMain()
            .subscribe({
                if (it.extInfo == null) {
                    AuthManager.instance.shouldShowTrainingCamp = false
                } else {
                    AuthManager.instance.shouldShowTrainingCamp =
                        (it.extInfo?.get("isShow")
                            ?: 0) == 1
                }
                // When levels are shown, success posts nothing, so the finish flow is not started
                // from here.
                if (!needShowLevel()) EventBus.getDefault()
                    .post(FinishChangeLevelEvent())
            }, {
                it.printStackTrace()
                // The exclusive page goes home on its own, so the user is told the profile was not saved.
                showToast(R.string.level_save_failed)
            }).addTo(compositeDisposable)
        // Cleared right after subscribing, before the request completes.
        birthdayFragment = null
        selectLevelFragment = null
    }

    private fun goToHome() {
        XLog.debug("BaseActivity", "goToHome $from")
        // For the "pay" and "setting" sources, two bus events are posted and RESULT_OK is returned
        // to the caller instead of opening a home screen.
        if (from == "pay" || from == "setting") {
            EventBus.getDefault().post(VisitorLoginEvent())
            EventBus.getDefault()
                .post(CommonBusEvent(5))
            setResult(RESULT_OK)
            finish()
            return
        }
        // appType 2 opens the poem home. Otherwise home type 0 or 1 picks a screen, and any other
        // home type opens nothing.
        if (AuthManager.instance.appType == 2) {
            ARouter.getInstance()
                .build("/home/HomePoemActivity")
                .navigation(this)
        } else {
            if (ConfigManager.instance.getHomeType() == 0) {
                ARouter.getInstance()
                    .build("/home/main")
                    .navigation(this)
            } else if (ConfigManager.instance.getHomeType() == 1) {
                ARouter.getInstance()
                    .build("/ui/picturehome")
                    .withInt("is_from", 1)
                    .navigation(this)
            }
        }
    }

    /**
     * Skips the valid_age event only when the birthday falls in the current year and in a month
     * after the current one. Example: in May (4), a June (5) birthday gives 5 >= 5 and is skipped,
     * while a May birthday gives 4 >= 5 and is tracked. Other years are always tracked.
     */
    private fun report(month: Int, year: Int) {
        val instance = Calendar.getInstance()
        val curYear = instance[Calendar.YEAR]
        val curMonth = instance[Calendar.MONTH]

        if (year == curYear && month >= curMonth + 1) {
            return
        }
        val map = HashMap<String, String>()
        map["improve_information_method"] = "登录页"
        ReportConstants.track("valid_age", ReportConstants.createJSONObject(map))
    }

    /**
     * Builds a new birthday page each time, with the event's birthday and nickname and the current
     * level flag. It then greys the divider and the level tab.
     */
    private fun changeToBirthdayFragment(event: ChangeLevelFragmentEvent) {
        currentNickName = event.nickName
        currentLevelId = event.levelId
        birthday = event.birthday
        for (item in levelItems) item.isSelected = item.id == event.levelId
        val transaction = supportFragmentManager.beginTransaction()
        val bundle = Bundle()

        for (item in levelItems) item.isSelected = item.id == event.levelId

        bundle.putSerializable("brithday", event.birthday)
        bundle.putString("nikename", event.nickName)
        bundle.putBoolean("need_show_level", needShowLevel())
        birthdayFragment = BrithdayFragment()
        birthdayFragment!!.arguments = bundle
        transaction.replace(R.id.fragmentContainer, birthdayFragment!!, "brithdayFragment")
        transaction.commit()
        findViewById<ImageView>(R.id.dividerOne).setImageResource(R.drawable.level_divider_gray)
        val draw = resources.getDrawable(R.drawable.level_tv_gray)
        draw.setBounds(0, 0, draw.minimumWidth, draw.minimumHeight)
        findViewById<FontTextView>(R.id.levelTv).setCompoundDrawables(null, draw, null, null)
        findViewById<FontTextView>(R.id.levelTv).setTextColor(resources.getColor(R.color.color_C3C3C3))
    }

    /**
     * Passes the shared levelItems list, diffMonth, birthday and nickname to a new level page. It
     * then switches the divider, the tab drawable and the text color to their highlighted
     * versions.
     */
    private fun changeToLevelFragment(event: ChangeLevelFragmentEvent) {
        val bundle = Bundle()
        currentNickName = event.nickName
        currentLevelId = event.levelId
        birthday = event.birthday
        for (item in levelItems) item.isSelected = item.id == event.levelId
        bundle.putInt("level_diff_month", diffMonth)
        bundle.putSerializable("brithday", event.birthday)
        bundle.putString("nikename", event.nickName)
        bundle.putSerializable("level_items", levelItems)
        selectLevelFragment = SelectLevelFragment()
        selectLevelFragment!!.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, selectLevelFragment!!,
            "selectLevelFragment")
        transaction.commit()
        findViewById<ImageView>(R.id.dividerOne).setImageResource(R.drawable.level_divider)
        val draw = resources.getDrawable(R.drawable.level_tv)
        draw.setBounds(0, 0, draw.minimumWidth, draw.minimumHeight)
        findViewById<FontTextView>(R.id.levelTv).setCompoundDrawables(null, draw, null, null)
        findViewById<FontTextView>(R.id.levelTv).setTextColor(resources.getColor(R.color.color_FFD221))
    }

}
