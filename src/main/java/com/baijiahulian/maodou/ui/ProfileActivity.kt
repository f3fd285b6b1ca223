/*
 * Shows and edits the signed-in user's profile and the app's settings panel. onCreate builds the
 * views first, then wires the listeners, fills the fields from a locally cached profile, and
 * finally fetches remote user info to refresh the phone number and identity. Save reads the
 * nickname, the gender radio group and the centered items of the year and month pickers, sends
 * them with photoFile to saveUserInfo, and on success reports analytics. photoFile is shared: the
 * image-picker result copies the chosen image into it and save uploads it. EventBus registration
 * lives from initListener until onDestroy, and Rx subscriptions are collected in
 * compositeDisposable.
 */
package com.baijiahulian.maodou.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.RecyclerUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.colorOf
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.dialog.DeleteAccountDialog
import com.baijiahulian.maodou.dialog.PhoneNumberDialogFragment
import com.baijiahulian.maodou.event.LoginOutEvent
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.push.PushManager
import com.baijiahulian.maodou.ui.adapter.NumberAdapter
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.StringUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.growingio.android.sdk.collection.GrowingIO
import com.meituan.android.walle.WalleChannelReader
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.net.URI
import java.util.Calendar

/**
 * mViewModel, compositeDisposable and playBgMusic are used below without being declared in this
 * class; getLayout and getViewModelFactory tell the base activity which screen and which factory
 * to use.
 */
class ProfileActivity : BaseMvvmActivity<ProfileViewModel>() {

    companion object {
        private const val TAG = "ProfileActivity"
    }

    /**
     * Filled only by getUserInfo from the cached profile and read only as the first argument of
     * saveUserInfo.
     */
    private var uid: String = ""
    /**
     * Channel name read from the installed package, or "testid" when none is found; initView
     * compares it against two channel names to decide whether the account-deletion entry is shown.
     */
    private val appId = WalleChannelReader.getChannel(MainApplication.instance) ?: "testid"

    /**
     * Lazy, so the timestamp in the name is fixed on first access and stays the same for this
     * activity instance; onActivityResult writes into this path and the save click sends the same
     * File.
     */
    private val photoFile: File by lazy {
        File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
    }

    override fun getLayout(): Int {
        return R.layout.activity_profile
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    /**
     * Order matters: initView installs the NumberAdapter instances that getUserInfo's setBirthday
     * casts to, and initListener registers with EventBus before anything can post to this
     * activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        getUserInfo()
        loadUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Background music runs only while the activity is in the foreground; onPause stops it
        // again.
        playBgMusic(true)
    }

    override fun onPause() {
        super.onPause()
        playBgMusic(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initListener, so the activity stops receiving
        // RefreshPhone events once destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reads the profile synchronously from the view model; on null only a toast is shown, all
     * fields keep their layout defaults and uid stays empty.
     */
    private fun getUserInfo() {
        val profileModel = mViewModel.loadUserInfo()
        profileModel?.let {
            uid = it.uid
            showIdentity(it.identity)
            nickNameEditText.setText(it.nickname)
            setPhoneNumber()
            setGender(it.gender)
            // Year and month are applied the same way; each picker is scrolled to its stored
            // value.
            setBirthday(it.year, yearRecyclerView)
            setBirthday(it.month, monthRecyclerView)
            //设置头像
            if (TextUtils.isEmpty(profileModel.avatarUrl)) {
                Glide.with(this).load(R.drawable.avatar_maodou).into(photoImageView)
            } else {
                Glide.with(this).load(it.avatarUrl).into(photoImageView)
            }
        } ?: showToastOnTop("数据异常")
    }

    /**
     * Only identity 1 makes the crown visible; any other value leaves the views as they are and
     * never hides them. loadUserInfo calls this again with the remote value.
     */
    private fun showIdentity(identity: Int) {
        if (identity == 1) {
            //体验官皇冠显示
            parentExperienceOfficerCrownText.visibility = View.VISIBLE
            parentExperienceOfficerCrown.visibility = View.VISIBLE
        }
    }

    private fun setBirthday(date: Int, recyclerView: RecyclerView) {
        (recyclerView.adapter as NumberAdapter).positionOf(date).let {
            // The scroll target is one position past the index that NumberAdapter.positionOf reports.
            val index = it + 1
            // Posting defers the scroll until the RecyclerView has gone through layout, since this
            // runs during onCreate.
            recyclerView.post { recyclerView.scrollToPosition(index) }
        }
    }

    /**
     * Called at startup, after a successful bind in the phone dialog, on RefreshPhone and when
     * remote info brings a new number; it always re-reads AuthManager instead of taking a
     * parameter.
     */
    private fun setPhoneNumber() {
        val phoneNumber = AuthManager.instance.phoneNumber
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberValueTextView.text = StringUtils.hidePhoneNumber(phoneNumber)
        } else {
            phoneNumberValueTextView.text = resources.getString(R.string.click_to_bind_phone)
        }
    }

    /**
     * Codes: 1 checks boy, 2 checks girl, anything else checks "not set". Round trip with
     * getGender: a stored 0 shows "not set", and saving it sends -1.
     */
    private fun setGender(gender: Int) {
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
     * Inverse of setGender for 1 and 2; "not set" or no selection gives -1.
     */
    private fun getGender(): Int {
        return when (genderRadioGroup.checkedRadioButtonId) {
            R.id.boyRadioButton -> {
                1
            }
            R.id.girlRadioButton -> {
                2
            }
            else -> {
                -1
            }
        }
    }

    private fun initListener() {
        EventBus.getDefault().register(this)

        // Save flow: an empty or null nickname stops here with a toast; otherwise the form values
        // are gathered and sent in one request.
        saveButton.setOnClickListenerWithEffect {
            val nickName = nickNameEditText.text?.toString()
            if (nickName.isNullOrEmpty()) {
                showToast(R.string.nickname_empty_tip)
                return@setOnClickListenerWithEffect
            }

            val gender = getGender()
            // Each value comes from whatever item the snap helper left at the center of its
            // picker; 0 if no center view is found.
            val year = getSelectedDate(yearRecyclerView)
            val month = getSelectedDate(monthRecyclerView)

            // uid stays "" when loadUserInfo returned null, and that empty value is sent as-is.
            val disposable = mViewModel.saveUserInfo(uid, nickName, 0, gender, year, month, photoFile, -1).ioToMain().subscribe({ result ->

                nickNameEditText.setText(result.userInfo.nickName)
                EventBus.getDefault().post(EditUserInfo())
                //判断保存是否成功
                if (nickName != result.userInfo.nickName) {
                    showToast(R.string.nickname_error)
                } else {
                    showToastOnTop("保存成功")
                }
                //上报用户信息
                report(month, year)
            }, {
                // Failures are only printed; the user gets no toast on error.
                it.printStackTrace()
            })
            // Tying the subscription to compositeDisposable lets the base activity dispose it
            // together with the others.
            disposable.addTo(compositeDisposable)

            XLog.debug(TAG, "initView:$nickName $gender $year $month")
        }

        photoFrameLayout.setOnClickListenerWithoutEffect {
            // The picked, cropped and compressed image comes back through onActivityResult, which
            // copies it into photoFile.
            ImagePicker.with(this)
                    .crop()                     //Crop image(Optional), Check Customization for more option
                    .compress(1024)             //Final image size will be less than 1 MB(Optional)
                    .maxResultSize(300, 300)    //Final image resolution will be less than 300 x 300(Optional)
                    .start()
        }
        backBtn.setOnClickListenerWithEffect {
            finish()
        }
        // The two tabs toggle exactly one of the two panels: the selected one gets its frame
        // background and white label text, and the other is hidden with its background cleared.
        infoTextView.setOnClickListenerWithoutEffect {
            profileLeftLayout.setBackgroundResource(R.drawable.profile_frame_left)
            profileLeftLayout.visibility = View.VISIBLE
            profileRightCl.background = null
            profileRightCl.visibility = View.GONE
            infoTextView.setTextColor(colorOf(R.color.color_FFFFFF))
            settingTextView.setTextColor(colorOf(R.color.color_222222))
        }
        settingTextView.setOnClickListenerWithoutEffect {
            profileRightCl.setBackgroundResource(R.drawable.profile_frame_right)
            profileRightCl.visibility = View.VISIBLE
            profileLeftLayout.background = null
            profileLeftLayout.visibility = View.GONE
            infoTextView.setTextColor(colorOf(R.color.color_222222))
            settingTextView.setTextColor(colorOf(R.color.color_FFFFFF))
        }
        helpTextView.setOnClickListenerWithoutEffect {
            val fragment = ARouter.getInstance().build("/dialog/HelpDialogFragment").navigation(this) as BaseDialogFragment<*>
            fragment.show(supportFragmentManager, "HelpDialogFragment")
        }
        phoneNumberLayout.setOnClickListenerWithoutEffect {
            // The listener is attached right after show; on success the home screen is told to
            // refresh and the label re-reads the number from AuthManager.
            val fragment = ARouter.getInstance().build("/dialog/PhoneNumberDialogFragment").navigation(this) as PhoneNumberDialogFragment
            fragment.show(supportFragmentManager, "PhoneNumberDialogFragment")
            val listener = object : PhoneNumberDialogFragment.OnPhoneNumberListener {
                override fun onSuccess() {
                    EventBus.getDefault().post(RefreshHomeEvent())
                    setPhoneNumber()
                }
            }
            fragment.setListener(listener)
        }
        payTextView.setOnClickListenerWithoutEffect {
            // Both web entries build the page URL from the backend API base plus the current uid
            // as a query parameter.
            ARouter.getInstance().build("/ui/PayWebViewActivity")
                    .withString("url", BackendEnv.instance.apiUrl + "/invite/exchange?uid=" + AuthManager.instance.uid)
                    .navigation(this)
        }
        redeemCourseTextView.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/ui/verticalscreenwebview")
                    .withString("url", BackendEnv.instance.apiUrl + "/couponcode?uid=" + AuthManager.instance.uid)
                    .navigation(this)
        }
        useTermsTextView.setOnClickListenerWithoutEffect {
            WebViewActivity.openProtocolUrl(TermsActivity.useTermsUrl, this)
        }
        policyTextView.setOnClickListenerWithoutEffect {
            WebViewActivity.openProtocolUrl(TermsActivity.privacyPolicyUrl, this)
        }
        // Checking stores flag 1 before asking for storage permission; a denial resets the flag to
        // 0 and unchecks the box, which re-enters this listener with false.
        logReportCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ConfigManager.instance.setUserOpenLogFlag(1)
                val disposable = RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                    if (!it.granted) {
                        showPermissionDialog("storage_permission")
                        ConfigManager.instance.setUserOpenLogFlag(0)
                        logReportCb.isChecked = false
                    } else {
                        XLog.uploadFile()
                        showToastOnTop("开启日志上报")
                    }
                }
                disposable.addTo(compositeDisposable)
            } else {
                // Because the denial path has already stored 0, this guard keeps the "closed"
                // toast from appearing after a refused permission; it only shows when the user
                // unchecks an enabled flag.
                if (ConfigManager.instance.getUserOpenLogFlag() != 0) {
                    ConfigManager.instance.setUserOpenLogFlag(0)
                    showToastOnTop("关闭日志上报")
                }
            }
        }

        logoutBtn.setOnClickListenerWithEffect {
            val dialog = CommonDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定退出登录?")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    })
                    .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                        override fun onClick(dialog: Dialog) {
                            // The uid is read for the push unbind before AuthManager.logout runs;
                            // course cache and analytics user id are then cleared and
                            // LoginOutEvent is posted before the activity finishes.
                            PushManager.instance.unbindAccount(AuthManager.instance.uid)
                            AuthManager.instance.logout()
                            CourseManagerV3.clearCourseCache()
                            GrowingIO.getInstance().clearUserId()
                            EventBus.getDefault().post(LoginOutEvent())
                            finish()
                            dialog.dismiss()
                        }
                    })
                    .build()
            dialog.show()
        }
        uidTextView.setOnClickListenerWithoutEffect {
            // Copies AuthManager's userId, the same value shown in uidTextView, and not the uid
            // field.
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("UID", AuthManager.instance.userId)
            cm.setPrimaryClip(clipData)
            val copyTip = resources.getString(R.string.copy_to_clip)
            showToastOnTop(copyTip)
        }
        debugTextView.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/debug/AppDebugActivity").navigation(this)
        }
        // Saved as soon as the switch changes; the save button does not read it.
        picBookSkipSwitch.setOnCheckedChangeListener { _, isChecked ->
            ConfigManager.instance.setPicBookAutoSkip(isChecked)
        }
        loginOutTextView.setOnClickListenerWithoutEffect {
            val fragment = ARouter.getInstance()
                    .build("/dialog/DeleteAccountDialog")
                    .navigation(this) as DeleteAccountDialog
            // Confirm calls doLoginOut without dismissing the dialog; only the non-delete choice
            // dismisses it here.
            fragment.setOnClickListener(object : DeleteAccountDialog.DeleteAccountClickListener {
                override fun onClick(isDelete: Boolean) {
                    if (isDelete) {
                        doLoginOut()
                    } else {
                        fragment.dismiss()
                    }
                }
            })
            fragment.show(supportFragmentManager, "DELETE_ACCOUNT_DIALOG")
        }
    }

    /**
     * name is passed as the "style" extra to the shared dialog; only its middle button is handled,
     * and it simply dismisses.
     */
    private fun showPermissionDialog(name: String) {
        val fragment = ARouter.getInstance()
                .build("/commonui/CommonStyleDialogFragment")
                .withString("style", name)
                .navigation(this) as CommonStyleDialogFragment
        fragment.btnOnClickListener = object : BtnOnClickListener { override fun onMiddleClick(v: View?) { fragment.dismiss() } }
        fragment.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun doLoginOut() {
        // Sends the current uid to oppoLoginOut; success is only logged and errors are only
        // printed.
        val disposable = mViewModel.oppoLoginOut(AuthManager.instance.uid).ioToMain().subscribe({
            XLog.debug(TAG, "oppoLoginOut success")
        }, {
            it.printStackTrace()
        })
        disposable.addTo(compositeDisposable)
    }

    /**
     * 1、上报资料填写
     * 2、上报有效年龄
     */
    private fun report(month: Int, year: Int) {
        val properties = HashMap<String, String>()
        properties["improve_information_method"] = "设置页"
        ReportConstants.report("information_filled", ReportConstants.toParams(properties))

        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val monthOfYear = calendar.get(Calendar.MONTH)//0-11
        // Calendar.MONTH is 0-based, so +1 lines it up with the picker's 1 to 12. Example: in
        // March, MONTH is 2; with the current year, month 3 returns early, while month 2 still
        // reports valid_age.
        if (year == currentYear && month >= monthOfYear + 1) {//月份加1对比
            return
        }
        val properties2 = HashMap<String, String>()
        properties2["improve_information_method"] = "设置页"
        ReportConstants.report("valid_age", ReportConstants.toParams(properties2))
    }


    private fun controlRedeemCourseView(flag: Boolean) {
        if (flag) {
            redeemCourseTextView.visibility = View.VISIBLE
        } else {
            redeemCourseTextView.visibility = View.GONE
        }
    }

    private fun initView() {
        XLog.debug(TAG, "AppConfigManager.isAudit:${AppConfigManager.environmentKey}")
        XLog.debug(TAG, "AppConfigManager.environment:${AppConfigManager.openAllKey}")
        // The redeem entry visibility is set once here from appType and is not updated while the
        // screen is open.
        val appType = AuthManager.instance.appType
        // The redeem course entry is visible only when appType is 2.
        controlRedeemCourseView(appType == 2)

        // The account-deletion entry is shown only for these two channel names and hidden for
        // every other channel, including the "testid" fallback.
        if (appId == "xiaomi" || appId == "oppo") {
            loginOutTextView.visibility = View.VISIBLE
        } else {
            loginOutTextView.visibility = View.GONE
        }

        //生日设置
        //年
        var peakYear = 2020
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        if (currentYear > 2000) {
            peakYear = currentYear
        }
        val yearNumberList = generateNumberList(2000, peakYear)
        val yearAdapter = NumberAdapter(yearNumberList, "年")
        initBirthdayView(yearRecyclerView, yearAdapter)

        //月
        val monthNumberList = generateNumberList(1, 12)
        val monthAdapter = NumberAdapter(monthNumberList, "月")
        initBirthdayView(monthRecyclerView, monthAdapter)

        // Single typed spaces are dropped and the nickname is capped at 5 characters.
        nickNameEditText.filters = arrayOf(SpaceFilter(), InputFilter.LengthFilter(5))

        uidTextView.text = resources.getString(R.string.uid)
        val uidTip = resources.getString(R.string.uid)
        // The uid resource is a format string; the user id is substituted into it.
        val textContent = String.format(uidTip, AuthManager.instance.userId)
        uidTextView.text = textContent

        picBookSkipSwitch.isChecked = ConfigManager.instance.getPicBookAutoSkip()

        val versionContent = resources.getString(R.string.version)
        val text = String.format(versionContent, "5.27.20")
        versionTextView.text = text

        // The same log-report flag controls both the upload checkbox row and the record-time entry
        // below; the checkbox state reflects the user's own stored choice.
        if (ConfigManager.instance.getLogReportFlag() != 0) {
            logReportFlagFl.visibility = View.VISIBLE
            logReportCb.isChecked = ConfigManager.instance.getUserOpenLogFlag() == 1
        } else {
            logReportFlagFl.visibility = View.GONE
        }

        if (ConfigManager.instance.getLogReportFlag() == 0) {
            setRecordDuringTimeLayout.visibility = View.GONE
        } else {
            setRecordDuringTimeLayout.visibility = View.VISIBLE
            setRecordDuringTimeLayout.setOnClickListener {
                val fragment = ARouter.getInstance()
                        .build("/dialog/SetRecordTimeDialog")
                        .navigation(this) as BaseDialogFragment<BaseViewModel>
                fragment.show(supportFragmentManager, "setRecordDuringDialog")
            }
        }
        debugTextView.visibility = View.GONE
    }

    /**
     * Puts a -1 entry at each end of the inclusive start..end range. Example: (1, 12) yields 14
     * entries, with the real months at indices 1 to 12.
     */
    private fun generateNumberList(start: Int, end: Int): MutableList<Int> {
        val numberList = ArrayList<Int>()
        numberList.add(-1)
        for (i in start..end) {
            numberList.add(i)
        }
        numberList.add(-1)
        return numberList
    }

    /**
     * Returning "" replaces the inserted text with nothing, and null keeps it. Only input that is
     * exactly one space is removed, so pasted text that contains spaces passes through.
     */
    class SpaceFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            return if (source == " ") "" else null
        }
    }

    /**
     * LinearSnapHelper makes scrolling settle with one item centered, and that centered item is
     * what getSelectedDate later reads as the chosen value.
     */
    private fun initBirthdayView(recyclerView: RecyclerView, adapter: NumberAdapter) {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * 获取RecyclerView选中项的值
     * @param recyclerView 选择的View
     * @return 对应的值
     */
    private fun getSelectedDate(recyclerView: RecyclerView): Int {
        var value = 0
        val layoutManager = recyclerView.layoutManager
        val numberAdapter = recyclerView.adapter as NumberAdapter
        val centerView = RecyclerUtil.findCenterView(layoutManager)
        centerView?.let {
            value = numberAdapter.valueAt(layoutManager!!.getPosition(it))
        }
        return value
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled or failed result returns here.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            // The data URI is asserted non-null; File(URI) from the standard library accepts only
            // a file-scheme URI.
            val uri = data?.data!!
            // The copy into photoFile runs in a coroutine tied to the activity lifecycle, while
            // the preview is set straight from the URI without waiting for it.
            lifecycleScope.launch {
                val isSuccess = FileUtils2.copy(File(URI(uri.toString())), photoFile.absolutePath)
                XLog.debug(TAG, "copy file success $isSuccess")
            }
            photoImageView.setImageURI(uri)
        }
    }

    /**
     * EventBus handler for RefreshPhone posts; it only re-reads the phone number from AuthManager.
     */
    @Subscribe
    fun onEvent(event: RefreshPhone) {
        XLog.debug(TAG, "onEvent RefreshPhone: ")
        setPhoneNumber()
    }

    /**
     * Remote refresh after the cached fill: AuthManager's phone number is replaced only when the
     * fetched one is non-empty and different, and identity is always re-applied.
     */
    private fun loadUserInfo() {
        val disposable = mViewModel.getUserInfo().ioToMain()
                .subscribe({ userInfo ->
                    //更新手机号
                    val phoneNumber = userInfo.phoneNumber
                    XLog.debug(TAG, "getUserInfo phoneNumber: $phoneNumber")
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber != AuthManager.instance.phoneNumber) {
                        AuthManager.instance.phoneNumber = phoneNumber
                        setPhoneNumber()
                    }
                    showIdentity(userInfo.identity)
                }, {
                    it.printStackTrace()
                })
        disposable.addTo(compositeDisposable)
    }

    /**
     * Carries no data; it only signals that the phone label should be refreshed.
     */
    class RefreshPhone
}
