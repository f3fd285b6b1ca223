package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.ui.adapter.EditAgeAdapter
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import kotlinx.android.synthetic.main.activity_edit_age.*
import io.reactivex.rxkotlin.addTo
import java.util.Calendar

/**
 * Lets the user pick an age grade from a three-column grid and saves it to the profile, then moves
 * on to the home screen; closing instead saves the current year and month with no grade.
 */
class EditAgeActivity : BaseMvvmActivity<SelectLevelViewModel>() {

    /**
     * Index into adapter.items of the last tapped grade; it starts at 0 and is read only by the
     * submit handler, which stays disabled until a tap sets it.
     */
    private var selectPosition = 0

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_edit_age

    /**
     * Begins with no items; initData fills it once the grade list arrives.
     */
    private val adapter = EditAgeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taps change text colour, background and selected flags directly on the bound views
        // instead of rebinding through the adapter.
        adapter.setOnItemClickListener(object : EditAgeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                XLog.debug(TAG, "AgeItemClick " + position)
                selectPosition = position
                // findViewByPosition returns null for rows without a laid-out view, so only their
                // text views are skipped.
                adapter.items.forEachIndexed { index, _ ->
                    val textView = editAgeRecyclerView.layoutManager?.findViewByPosition(index)
                        ?.findViewById<TextView>(R.id.address_order_item_history_title)
                    if (textView != null) {
                        if (index == position) {
                            // Tapping the grade that is already selected leaves it selected rather
                            // than toggling it off, so one grade always stays chosen after the
                            // first tap.
                            if (!adapter.items[index].selected) {
                                //选中
                                textView.setTextColor(resources.getColor(R.color.white))
                                adapter.items[index].selected = !adapter.items[index].selected
                            }
                        } else {
                            textView.setTextColor(resources.getColor(R.color.color_222222))
                            adapter.items[index].selected = false
                        }
                        // Runs for both branches, so the background always follows the selected
                        // flag set just above.
                        textView.setBackgroundResource(if (adapter.items[index].selected) R.drawable.age_bg_select else R.drawable.age_bg)
                    }
                }
                // The first tap enables submit; no later tap can disable it again.
                editAgeOk.setBackgroundResource(R.drawable.bg_selector_verification)
                editAgeOk.isEnabled = true
            }
        })
        editAgeRecyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        editAgeRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        // Submit starts disabled so no request can be sent before any grade is tapped.
        editAgeOk.isEnabled = false
        editAgeOk.setOnClickListenerWithEffect {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            // Both an absent nickname and an empty one fall back to the same fixed default name.
            val name = AuthManager.instance.userInfo?.nickName?.let {
                if (it.isNotEmpty()) it
                else "毛豆宝宝"
            } ?: "毛豆宝宝"
            val ageItem = adapter.items[selectPosition]
            ReportConstants.report(
                "age_filling_page_submit",
                ReportConstants.buildParams(hashMapOf("condition" to (ageItem.grade.title
                    ?: "")))
            )
            // Year of birth is derived from the grade's age, e.g. a grade age of 5 gives the
            // current year minus 5; the month defaults to the current month.
            val age = year - ageItem.grade.age
            var birthMonth = month
            // From September on, a six-year-old is recorded with month 8
            if (ageItem.grade.age == 6 && month >= 9) {
                birthMonth = 8
            }
            XLog.debug(TAG, "YEAR : " + age + "  Month: " + birthMonth)
            // An absent userId is sent as an empty string; the last argument passes the grade age
            // itself alongside the derived year.
            mViewModel.editUserInfo(
                AuthManager.instance.userInfo?.userId ?: "",
                name, 1, 0, age, birthMonth, null, 0, ageItem.grade.age
            )
                .ioToMain()
                .subscribe({
                    XLog.debug(TAG, "editUserInfo success")
                    AuthManager.instance.userInfo = it.userInfo
                    // The returned profile replaces the stored one. If userType is 1 it is saved
                    // as the visitor; otherwise a stored visitor with the same userId is reset to
                    // an empty UserInfo.
                    if (it.userInfo.userType == 1) {
                        ConfigManager.instance
                            .setVisitor(it.userInfo)
                    } else if (it.userInfo.userId == ConfigManager.instance.getVisitor().userId) {
                        ConfigManager.instance.setVisitor(UserInfo())
                    }
                    ReportConstants.report("select_year_success")
                    goHome()
                }, {
                    // Failures are only logged, so the user stays on this screen and can retry.
                    XLog.debug(TAG, "editUserInfo " + it.stackTraceToString())
                }, {
                })
                .addTo(compositeDisposable)
        }
        // Closing still saves a profile, using the current year and month as the birth date and -1
        // as the grade age, then takes the same success path as submit.
        closeBtn.setOnClickListenerWithEffect {
            ReportConstants.report("age_filling_page_close")
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val name = AuthManager.instance.userInfo?.nickName?.let {
                if (it.isNotEmpty()) it
                else "毛豆宝宝"
            } ?: "毛豆宝宝"
            mViewModel.editUserInfo(
                AuthManager.instance.userInfo?.userId ?: "",
                name, 1, 0, year, month, null, 0, -1
            )
                .ioToMain()
                .subscribe({
                    XLog.debug(TAG, "editUserInfo success")
                    AuthManager.instance.userInfo = it.userInfo
                    if (it.userInfo.userType == 1) {
                        ConfigManager.instance
                            .setVisitor(it.userInfo)
                    } else if (it.userInfo.userId == ConfigManager.instance.getVisitor().userId) {
                        ConfigManager.instance.setVisitor(UserInfo())
                    }
                    ReportConstants.report("select_year_success")
                    goHome()
                }, {
                    XLog.debug(TAG, "editUserInfo " + it.stackTraceToString())
                }, {
                })
                .addTo(compositeDisposable)
        }
        // Listeners and layout are set before the grade request so a fast response can update a
        // ready adapter.
        initData()
        ReportConstants.report("browse_select_year_page")
        MediaUtil.playMp3("register_age_guide.mp3", 1)
    }

    /**
     * Overriding without calling super makes the back key do nothing, so the screen is left only
     * through a successful submit or close.
     */
    override fun onBackPressed() {

    }

    private fun initData() {
        mViewModel.getGradeList()
            .ioToMain()
            .subscribe({
                XLog.debug(TAG, "getGradeList $it")
                // Every grade starts unselected. Replacing the list after a tap would drop the
                // visible selection but keep submit enabled and selectPosition unchanged.
                adapter.items = it.gradeList.map { grade ->
                    EditAgeAdapter.AgeItem(grade, false)
                }
                adapter.notifyDataSetChanged()
            }, {
                XLog.debug(TAG, "getGradeList error " + it.stackTraceToString())
            }, {
            })
            .addTo(compositeDisposable)
    }

    /**
     * Shared by both success paths: it sets the first-login flag, opens the home route and
     * finishes this activity so it is not left in the back stack.
     */
    private fun goHome() {
        XLog.debug(TAG, "goHome")
        Constants.isFirstLogin = true
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(this@EditAgeActivity)
        finish()
    }

    companion object {
        const val TAG = "EditAgeActivity"
    }
}
