/*
 * Collects a child's nickname, gender, birth year and month and an avatar, then saves them through
 * ProfileViewModel. onCreate builds the views and listeners first, then loads the stored profile
 * to preset gender, scroll both date wheels and show the avatar. Each wheel is a vertical
 * RecyclerView with a LinearSnapHelper, padded with -1 placeholders at both ends; saving reads
 * whichever item RecyclerUtil.findCenterView reports. A picked image is copied into photoFile,
 * which every save sends. A successful save moves to a next screen and finishes, while back press
 * offers closing every app task.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.ImageUtil
import com.ixtavan.ei.common.utils.RecyclerUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.common.utils.showToastOnTop
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.adapter.NumberAdapter
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.growingio.android.sdk.autoburry.VdsAgent

import rx.core.binding.bindToLifecycle

import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_baby_info.*
import kotlinx.coroutines.launch

class BabyInfoActivity : BaseMvvmActivity<ProfileViewModel>() {

    companion object {

    }

    /**
     * Set only by loadUserInfo; if no profile is loaded it stays empty and is still passed on
     * save.
     */
    private var uid: String = ""

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Lazy, so the path is fixed at first access; onActivityResult copies into it and the save
     * call passes it, so both use the same file.
     */
    private val photoFile by lazy {
        File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
    }

    override fun getLayout(): Int {
        return R.layout.activity_baby_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        initData()
        ReportConstants.report("browse_fill_information_page")
    }

    private fun initView() {
        //设置字体
        val typeface = Typeface.createFromAsset(assets, "fonts/zhunyuan.ttf")
        nickNameEditText.typeface = typeface

        boyRadioButton.typeface = typeface

        girlRadioButton.typeface = typeface

        noSettingRadioButton.typeface = typeface

        //宝宝的出生年月
        val calendar = Calendar.getInstance()
        var year = calendar[Calendar.YEAR]
        // Guards a clock at or before 2000, which would leave the year list empty or one item
        // long; the fallback gives 2000..2020.
        if (year <= 2000) year = 2020
        // Example: in 2024 this yields the years 2000..2024 plus two placeholders, 27 entries.
        val yearData = generateNumberList(2000, year)
        val yearAdapter = NumberAdapter(yearData, "年", 1)
        setupRecyclerView(yearRecyclerView, yearAdapter)

        val monthData = generateNumberList(1, 12)
        val monthAdapter = NumberAdapter(monthData, "月", 1)
        setupRecyclerView(monthRecyclerView, monthAdapter)

        //输入不能输入空格和超过5个字符
        nickNameEditText.filters = arrayOf<InputFilter>(SpaceFilter(), InputFilter.LengthFilter(5))
    }

    /**
     * Tracks valid_age unless the chosen date is in the current year at or after the current
     * month; Calendar.MONTH is zero-based, hence +1. Example in May 2024: 2024/3 and 2023/8 are
     * tracked, 2024/5 is not.
     */
    private fun report(month: Int, year: Int) {
        val now = Calendar.getInstance()
        if (year != now[Calendar.YEAR] || month < now[Calendar.MONTH] + 1) {
            val params = HashMap<String, String>()
            params["improve_information_method"] = "登录页"
            ReportConstants.track("valid_age", ReportConstants.createJSONObject(params))
        }
    }

    private fun initListener() {
        // The button's selected state is only visual, so the empty nickname is rejected again
        // here.
        saveButton.setOnClickListenerWithEffect {
            val realName = nickNameEditText.text?.toString()
            if (realName.isNullOrEmpty()) {
                showToast(R.string.nickname_empty_tip)
                return@setOnClickListenerWithEffect
            }
            val gender = getGender()
            // Either wheel yields 0 when no centered view is found.
            val year = getSelectedDate(yearRecyclerView)
            val month = getSelectedDate(monthRecyclerView)

            mViewModel.saveUserInfo(
                uid,
                realName,
                1, gender, year, month,
                photoFile,
                -1
            )
                .ioToMain()
                .subscribe({
                    report(month, year)
                    // Visitors go to the training camp page, everyone else through goToHome; both
                    // paths then track and finish.
                    if (AuthManager.instance.isVisitorLoggedIn()) {
                        ARouter.getInstance()
                            .build("/ui/TrainingCampActivity")
                            .navigation(this)
                    }
                    else{
                        goToHome()
                    }
                    val params = HashMap<String, String>()
                    params["improve_information_method"] = "登录页"
                    ReportConstants.track("information_filled", ReportConstants.createJSONObject(params))
                    finish()
                }, { throwable ->
                    showToastOnTop("保存数据失败，请检查网络后重试")
                    throwable.printStackTrace()
                }).bindToLifecycle(compositeDisposable)

            // Runs right after subscribing, before the save result arrives.
            XLog.d("BabyInfoActivity", "initView:" + "$realName $gender $year $month")
        }
        babyInfoAvatar.setOnClickListenerWithoutEffect {
            ImageUtil.pickImage(this)
        }

        nickNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
               saveButton.isSelected = s.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun goToHome(){
        // App type 2 takes priority over the home type. A home type other than 0 or 1 opens no screen,
        // yet the caller still finishes this page.
        if(AuthManager.instance.appType == 2){
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        }
        else if (ConfigManager.instance.getHomeType() == 0) {
            ARouter.getInstance().build("/home/main").navigation(this)
        }
        else if (ConfigManager.instance.getHomeType() == 1) {
            ARouter.getInstance().build("/ui/picturehome").withInt("is_from", 1).navigation(this)
        }
    }

    private fun initData() {
        loadUserInfo()
    }

    private fun loadUserInfo() {
        // Synchronous lookup; when it is null every field keeps its default and uid stays empty.
        val profileModel = mViewModel.loadUserInfo()
        if (profileModel == null) {
            showToastOnTop("数据异常")
        } else {
            uid = profileModel.uid
            setGender(profileModel.gender)
            val now = Calendar.getInstance()
            val year = now[Calendar.YEAR]
            XLog.d("BabyInfoActivity", "loadUserInfo year: $year")

            // The current year is preferred whenever the clock reads 2000 or later; the stored
            // year is used only otherwise.
            if (year >= 2000) {
                scrollToValue(year, yearRecyclerView)
            } else {
                scrollToValue(profileModel.year, yearRecyclerView)
            }

            // The month wheel always starts at the current month, not a stored one.
            val month = now[Calendar.MONTH] + 1
            XLog.d("BabyInfoActivity", "loadUserInfo month: $month")
            scrollToValue(month, monthRecyclerView)
            Glide.with(this).load(profileModel.avatarUrl).apply(RequestOptions.bitmapTransform(CircleCrop())).into(babyInfoAvatar)

        }
    }

    private fun scrollToValue(value: Int, recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter as NumberAdapter
        val position = adapter.positionOf(value) + 1
        // 滑动到对应位置
        recyclerView.post {
            recyclerView.scrollToPosition(position)
        }
    }

    private fun setGender(gender: Int) {
        XLog.d("BabyInfoActivity", "setGender: ")
        // 1 checks boy, 2 girl, and any other value, such as 0 or -1, no setting.
        when (gender) {
            1 -> {
                boyRadioButton.isChecked = true
            }
            2 -> {
                girlRadioButton.isChecked = true
            }
            else -> {
                noSettingRadioButton.isChecked = true
            }
        }
    }

    /**
     * The -1 entries pad both ends so the first and last real values can snap to the center.
     * Example: (1, 12) gives 14 entries; if start exceeds end only the two placeholders remain.
     */
    private fun generateNumberList(start: Int, end: Int): List<Int> {
        val result = mutableListOf<Int>()
        //首位添加空占位
        result.add(-1)
        for (i in start..end) {
            result.add(i)
        }
        //末尾添加空占位
        result.add(-1)
        return result
    }

    private fun getGender(): Int {
        val id = genderRadioGroup.checkedRadioButtonId

        // Unlike setGender, which accepts any other value, an unset choice is always returned as
        // -1.
        return when (id) {
            R.id.boyRadioButton -> 1
            R.id.girlRadioButton -> 2
            else ->
                //不设置
                -1
        }
    }

    private fun getSelectedDate(recyclerView: RecyclerView): Int {
        val manager = recyclerView.layoutManager
        val adapter = recyclerView.adapter as NumberAdapter
        val center = RecyclerUtil.findCenterView(manager)
        var value = 0
        // With no centered view the default 0 is returned.
        center?.let {
            val position = manager!!.getPosition(center)
            value = adapter.valueAt(position)
        }
        return value
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, adapter: NumberAdapter) {
        val manager = androidx.recyclerview.widget.LinearLayoutManager(this)
        manager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        // Snapping settles one item at the center after a scroll or fling, which is the item
        // getSelectedDate reads.
        val snapHelper = androidx.recyclerview.widget.LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves photoFile as it was, and a later save still sends it.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val pickedUri = data?.data!!
        // The copy runs in lifecycleScope and is cancelled with the activity; the preview below is
        // set at once without waiting for it.
        lifecycleScope.launch {
            val result = FileUtils2.copy(File(URI(pickedUri.toString())), photoFile.absolutePath)
            XLog.d("BabyInfoActivity", "copy file success $result")
        }
        babyInfoAvatar.setImageURI(pickedUri)
    }

    /**
     * super is not called, so back press never closes the page directly; only the dialog can.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        // The cancel button carries the exit text and closes the app, while the confirm button
        // ("think again") only dismisses.
        val builder = CommonDialog.Builder(this)
            .setTitle(getString(R.string.common_tip))
            .setMessage(getString(R.string.exit_app))
            .setCancelText(getString(R.string.exit))
            .setConfirmText(getString(R.string.common_think_again))
            .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    finishAllTask()
                }
            })
        val dialog = builder.build()
        dialog.show()
        // Notifies the VdsAgent tracking SDK that the dialog was shown.
        VdsAgent.showDialog(dialog)
    }

    /**
     * Finishes and removes every task of this app from recents; any exception is printed and
     * swallowed.
     */
    private fun finishAllTask() {
        try {
            val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = activityManager.appTasks
            for (task in tasks) {
                task.finishAndRemoveTask()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class SpaceFilter: InputFilter{
        override fun filter(source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int): CharSequence? {
            // Only an insertion whose whole text equals a single space is replaced with an empty
            // string; null keeps the input as typed.
            if(source == " ") {
                return ""
            }
            return null
        }
    }
}
