/*
 * Phone-number sign-in screen that logs a user in by SMS code, binds a phone to the current
 * session, or, when visitor mode is enabled, lets the user skip into a visitor account. Button
 * listeners pass through the consent check and the phone and code checks into bindPhone. Its
 * response goes to loginSuccess, which stores the user, picks the API host and resets the network
 * clients. Every success path, whether SMS or skip, ends in reportPhoneInfoAndGoHome and then
 * reportAfterGohome, which uses user type, profile fields and the from extra to return a result or
 * open the next screen. Shared state lives in the AuthManager and ConfigManager singletons, and Rx
 * subscriptions are added to compositeDisposable.
 */
package com.baijiahulian.maodou.login

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.user.VisitorLoginEvent
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.LoginTransferDialog
import com.baijiahulian.maodou.data.repository.RepoManager
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.bytedance.applog.AppLog
import com.growingio.android.sdk.collection.GrowingIO
import io.reactivex.rxkotlin.addTo
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_poem_bind_phone.*
import me.jessyan.autosize.AutoSize
import org.greenrobot.eventbus.EventBus

class PoemBindPhoneActivity : BaseMvvmActivity<LoginViewModel>() {
    /**
     * The LoginViewModel behind mViewModel is built by the shared factory returned here.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Entry point from the launching intent. "pay" and "setting" make the success paths finish
     * with a result; any other value, including the default "splash", opens a home screen instead.
     */
    private var from = "splash"
    /**
     * Analytics source label from the intent, used only when from is "setting".
     */
    private var source = "启动app"

    override fun getLayout(): Int {
        return R.layout.activity_poem_bind_phone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read before the listeners and the page-view report, which depend on them;
        // a missing extra keeps the field's default.
        from = intent.getStringExtra("from") ?: "splash"
        source = intent.getStringExtra("source") ?: "启动app"
        initView()
        initListener()
        val mode = if (AppConfigManager.openVisitor) {
            "游客模式"
        } else {
            "无游客模式"
        }
        var curSource = "启动app"
        // Picks the reported source label from the entry point, and an unknown from keeps the
        // default label. For example, from="setting" with a source extra of "X" reports "X".
        when (from) {
            "pay" -> {
                curSource = "商品详情页"
            }
            "setting" -> {
                curSource = source
            }
            "splash" -> {
                curSource = "启动app"
            }
        }
        val map = hashMapOf<String, String>(
            "access_mode" to mode,
            "source" to curSource
        )

        ReportConstants.report("browse_phone_login_page", ReportConstants.toParams(map))
    }

    private fun reportPhoneInfoAndGoHome() {
        XLog.debug(TAG, "phoneInfo : ${SplashActivity.getPhoneInfo()}")
        AppLog.setUserUniqueID(AuthManager.instance.userInfo?.userId)
        XLog.debug(TAG, "is first login ${AuthManager.instance.userInfo?.firstLogin}")
        val isFirstLogin = AuthManager.instance.userInfo
        // Device info is reported only for a first login (firstLogin == 1) when DeviceUtils allows
        // it. Both the success and error callbacks call reportAfterGohome, so a failed report
        // never blocks leaving the screen.
        if (isFirstLogin != null && isFirstLogin.firstLogin == 1 && DeviceUtils.needReport()) {
            mViewModel.reportPhoneInfo(SplashActivity.getPhoneInfo()).ioToMain().subscribe({
                XLog.debug(TAG, "reportPhoneInfo error $it")
                reportAfterGohome()
            }, {
                XLog.debug(TAG, "reportPhoneInfo error ${it.message}")
                reportAfterGohome()
            }).addTo(compositeDisposable)
        } else {
            reportAfterGohome()
        }
    }

    private fun reportAfterGohome() {
        XLog.debug(TAG, "reportAfterGohome $from")
        val isVisitor = AuthManager.instance.userInfo
        // userType 1 marks a visitor. Pay and setting callers receive RESULT_OK only for a
        // non-visitor, so a caller can tell a bound account from one that is still a visitor.
        if (isVisitor != null && isVisitor.userType == 1) {
            val isYoungUser = AuthManager.instance.userInfo
            // Profile completion is required only when both age and sex are 0. A visitor with
            // either field set goes on to the result or home branch.
            if (isYoungUser != null && isYoungUser.age == 0 && AuthManager.instance.userInfo?.sex == 0) {
                //绑定手机后需补充年龄性别
                goBabyInfo()
            } else {
                if (from == "pay" || from == "setting") {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                } else {
                    EventBus.getDefault().post(BindPhoneSuccess())
                    goToHome()
                    finish()
                }
            }
        } else {
            if (from == "pay" || from == "setting") {
                // Before the result is set, the bus events tell other listeners that the session
                // changed.
                EventBus.getDefault().post(VisitorLoginEvent())
                EventBus.getDefault().post(CommonBusEvent(5))
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                EventBus.getDefault().post(BindPhoneSuccess())
                goToHome()
                finish()
            }
        }
    }

    private fun initView() {
        // The skip button exists only while visitor mode is enabled in the app config.
        judgeShowSkip(AppConfigManager.openVisitor)
        initCheckBox()
    }

    private fun judgeShowSkip(show: Boolean) {
        if (show) {
            bindSkipButton.visibility = View.VISIBLE
        } else {
            bindSkipButton.visibility = View.GONE
        }
    }

    //创建游客并跳转首页
    private fun showAgreeNoticeDialog() {
        // If createVisitorAccount returns null, nothing is subscribed. Errors and completion are
        // ignored, so a failed request leaves the user on this screen with no message.
        mViewModel.createVisitorAccount()?.ioToMain()?.subscribe({
            XLog.debug(TAG, it.userInfo.userId.toString())
            createUserInfo(it.userInfo)
            report()
            reportPhoneInfoAndGoHome()
        }, { }, { })
            ?.addTo(compositeDisposable)
    }

    private fun createUserInfo(user: UserInfo) {
        GrowingIO.getInstance().setUserId(user.userId)
        //设置基本信息
        AuthManager.instance.userInfo = user
        // A visitor is saved as the stored visitor so a later skip can reuse it. A non-visitor
        // whose id matches the stored visitor clears it, so the account is not offered again as a
        // visitor.
        if (user.userType == 1) {
            ConfigManager.instance.setVisitor(user)
        } else {
            if (user.userId == ConfigManager.instance.getVisitor().userId) {
                ConfigManager.instance.setVisitor(UserInfo())
            }
        }
        val environmentKey = AppConfigManager.environment == 2
        BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "https://api.service.example")
        BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "https://api.service.example")
        // This path always sets appType to 2, so goToHome opens HomePoemActivity once the profile
        // is complete.
        AuthManager.instance.appType = 2
        //网络层host
        AuthManager.instance.hostApi = BackendEnv.instance.apiUrl
        XLog.debug(TAG, "login tv : appType : 2  host : https://api.service.example")
    }

    private fun initCheckBox() {
        // Consent starts unchecked each time the screen is created. Sending a code or logging in
        // opens the consent dialog until the box is checked.
        agreeCheckBox.isChecked = false
    }

    private fun initListener() {

        useTermsTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.getIntent(this, TermsActivity.useTermsUrl))
        }

        policyTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.getIntent(this, TermsActivity.privacyPolicyUrl))
        }

        childTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.getIntent(this, TermsActivity.childUrl))
        }

        bindSkipButton.setOnClickListenerWithoutEffect {
            ReportConstants.report("phone_login_page_skip")
            // An already logged-in session skips straight on. Otherwise a stored visitor with a
            // non-empty id is reused, and only when there is none is a new visitor account
            // created.
            if (AuthManager.instance.isLoggedIn()) {
                reportPhoneInfoAndGoHome()
            } else {
                //游客模式跳转
                if (ConfigManager.instance.getVisitor().userId.isNullOrEmpty()) {
                    showAgreeNoticeDialog()
                } else {
                    createUserInfo(ConfigManager.instance.getVisitor())
                    report()
                    reportPhoneInfoAndGoHome()
                }
            }
        }
        getVerificationCodeCountdown.setOnClickListenerWithEffect {
            // Without consent, the dialog opens instead of a code being sent. checkPhone shows its
            // own toast when the number is rejected.
            if (!agreeCheckBox.isChecked) {
                showExitDialog()
            } else if (checkPhone()) {
                sendMsgCode(getPhoneNumber())
            }
        }
        bindPhoneNumberFinish.setOnClickListenerWithEffect {
            ReportConstants.report("phone_login_page_click_login")
            if (!agreeCheckBox.isChecked) {
                showExitDialog()
            } else if (checkPhone() && checkVerificationCode()) {
                bindPhone(getPhoneNumber(), getVerificationCode())
            } else {
                ReportConstants.report("phone_login_page_no_pass")
            }
        }
        phoneClear.setOnClickListenerWithoutEffect {
            inputPhoneNumberEditText.setText("")
        }
        inputPhoneNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The clear button is shown only while the field has text. INVISIBLE keeps its
                // layout space, and the visibility checks avoid setting the same value again on
                // each keystroke.
                if (s.isNotEmpty()) {
                    if (phoneClear.visibility != View.VISIBLE) {
                        phoneClear.visibility = View.VISIBLE
                    }
                } else {
                    if (phoneClear.visibility == View.VISIBLE) {
                        phoneClear.visibility = View.INVISIBLE
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun showExitDialog() {
        val dialog = LoginTransferDialog(this, R.style.LoginTransferDialogStyle)
        ReportConstants.report("phone_login_page_pop_up")
        dialog.setOnDialogCallback(object : BtnOnClickListener {
            // Accepting checks the consent box and at once attempts bindPhone with the current
            // inputs when both checks pass. This happens whichever button opened the dialog,
            // including the code button.
            override fun onRightClick(v: View?) {
                super.onRightClick(v)
                dialog.dismiss()
                agreeCheckBox.setChecked(true)
                if (checkPhone() && checkVerificationCode()) {
                    bindPhone(getPhoneNumber(), getVerificationCode())
                }
                ReportConstants.report("phone_login_page_pop_up_yes")
            }

            // Declining only dismisses; the box stays unchecked and nothing is sent.
            override fun onLeftClick(v: View?) {
                super.onLeftClick(v)
                dialog.dismiss()
                ReportConstants.report("phone_login_page_pop_up_no")
            }
        })
        dialog.show()
    }

    private fun checkPhone(): Boolean {
        // Only the length of the trimmed text is checked. " 13800000000 " passes with 11
        // characters, while "138 0000 0000" has 13 and fails.
        val isRegular = getPhoneNumber().length == 11
        if (!isRegular) {
            showToastOnTop(getString(R.string.input_right_phone_number))
        }
        return isRegular
    }

    private fun checkVerificationCode(): Boolean {
        // isRegular is true here when the code is empty, and the method returns its negation, so
        // true means a code was entered.
        val isRegular = getVerificationCode().isNullOrEmpty()
        if (isRegular) {
            showToastOnTop(getString(R.string.input_verification_code))
        }
        return !isRegular
    }

    private fun getPhoneNumber(): String {
        return inputPhoneNumberEditText.text.toString().trim()
    }

    private fun getVerificationCode(): String {
        return inputVerificationCodeEditText.text.toString().trim()
    }

    private fun sendMsgCode(phone: String) {
        mViewModel.sendLoginMsgCode(phone).ioToMain().subscribe({
            // Response code "0" means the SMS was sent, and only then does the countdown start.
            // Other codes show the server message, and network errors are only logged.
            if (it.code == "0") {
                getVerificationCodeCountdown.startCountdown()
            } else {
                showToastOnTop(it.msg)
            }
        }, {
            XLog.debug(TAG, "sendLoginMsgCode error ${it.message}")
        }).addTo(compositeDisposable)
    }

    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume")
        // Density is recomputed on every resume against a 375-wide design.
        AutoSize.autoConvertDensity(this, 375f, false)
    }

    private fun bindPhone(phone: String, smsCode: String) {
        // the verification code itself is kept out of the log
        XLog.debug(TAG, "bindPhone smsCode: ****  idType : ${AuthManager.instance.isLoggedIn()}")
        // A logged-in session binds the phone to the current account; otherwise the call is a
        // plain SMS login. Both paths hand the response to loginSuccess, and request failures show
        // the same toast.
        if (AuthManager.instance.isLoggedIn()) {
            mViewModel.visitorBindPhoneSms(smsCode, phone).ioToMain().subscribe({
                loginSuccess(it)
            }, {
                showToastOnTop("登录异常")
            }, {

            }).addTo(compositeDisposable)
        } else {
            mViewModel.loginBySms(smsCode, phone).ioToMain().subscribe({
                loginSuccess(it)
            }, {
                showToastOnTop("登录异常")
            }).addTo(compositeDisposable)
        }
    }

    private fun loginSuccess(it: LoginResponse) {
        // Response code "0" is success; any other code is reported as not passed and shows the
        // server message.
        if (it.code == "0") {
            XLog.debug(TAG, "login sms : $it")
            ReportConstants.report("phone_login_page_pass")
            GrowingIO.getInstance().setUserId(it.data?.userInfo?.userId)
            AuthManager.instance.userInfo = it.data?.userInfo as UserInfo
            // The token comes from the response and is stored on the user just saved, or an empty
            // string if it is absent.
            AuthManager.instance.userInfo?.token = it.data?.token ?: ""
            if (it.data?.userInfo?.userType == 1) {
                ConfigManager.instance.setVisitor(it.data?.userInfo ?: UserInfo())
            } else {
                // The user id matching the stored visitor means a visitor was just turned into a
                // phone account. This is the only case that fires tourist_register_success, with
                // the same source mapping used in onCreate.
                if (it.data?.userInfo?.userId == ConfigManager.instance.getVisitor().userId) {
                    //游客信息置空
                    ConfigManager.instance.setVisitor(UserInfo())
                    val map: HashMap<String, String> = hashMapOf<String, String>()
                    var curSource = "启动app"
                    when (from) {
                        "pay" -> {
                            curSource = "商品详情页"
                        }
                        "setting" -> {
                            curSource = source
                        }
                        "splash" -> {
                            curSource = "启动app"
                        }
                    }
                    map["source"] = curSource
                    //绑定成功埋点
                    ReportConstants.report("tourist_register_success", ReportConstants.toParams(map))
                }
            }
            // Missing fields fall back to appType 2 and the host from the system property. In
            // environment 2 with appType 1, the beta host replaces the returned host; for example,
            // env 2 with appType 2 keeps gotHost. The log line below still prints gotHost in both
            // cases.
            val gotAppType = it.data?.appType ?: 2
            val gotHost = it.data?.apiUrl ?: System.getProperty("maodou.apiUrl", "https://api.service.example")
            if (AppConfigManager.environment == 2 && gotAppType == 1) {
                BackendEnv.instance.apiUrl = "https://beta-api.service.example"
            } else {
                BackendEnv.instance.apiUrl = gotHost
            }
            AuthManager.instance.appType = gotAppType
            AuthManager.instance.hostApi = BackendEnv.instance.apiUrl
            // The level flag defaults to 0 when the response omits it.
            AuthManager.instance.isShowLevel = it.data?.showLevel ?: 0
            XLog.debug(TAG, "login sms : appType : ${gotAppType}  host : ${gotHost}")
            // Runs only after apiUrl and hostApi hold the chosen host, so keep it after those
            // assignments.
            RetrofitClient.instance.reset()
            // Reset after RetrofitClient, so the repositories are rebuilt on the new client and
            // host.
            RepoManager.instance.reset()
            report()
            reportPhoneInfoAndGoHome()
        } else {
            ReportConstants.report("phone_login_page_no_pass")
            showToastOnTop(it.msg)
        }
    }

    private fun report() {
        // Fires bind_mobile_success with a fixed improve_information_method label. Both the skip
        // paths and the SMS success path call it before navigating.
        val map = hashMapOf<String, String>()
        map["improve_information_method"] = "登录页"
        ReportConstants.report("bind_mobile_success", ReportConstants.toParams(map))
    }

    override fun onBackPressed() {
        // Finishes without setResult, so a caller waiting for a result receives Android's default
        // RESULT_CANCELED.
        finish()
    }

    private fun goBabyInfo() {
        // Unlike the incomplete-profile branch in goToHome, this route does not set
        // Constants.isFirstLogin.
        ARouter.getInstance().build("/ui/EditNameActivity").navigation(this)
        finish()
    }

    private fun goToHome() {
        // If the profile is incomplete, EditNameActivity opens and the first-login flag is set.
        // Otherwise appType and the home type pick the home screen; a home type other than 0
        // or 1 opens nothing, though the caller still finishes.
        when {
            !AuthManager.instance
                .hasName(AuthManager.instance.userInfo) -> {
                XLog.debug(TAG, "用户资料未填写")
                Constants.isFirstLogin = true
                ARouter.getInstance().build("/ui/EditNameActivity").navigation(this)
            }
            else -> {
                XLog.debug(TAG, "用户资料已填写")
                // appType 2 always opens the poem home. For other app types, the stored home type
                // picks between the main home and the picture home, which gets is_from=1.
                if (AuthManager.instance.appType == 2) {
                    ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
                } else {
                    if (ConfigManager.instance.getHomeType() == 0) {
                        ARouter.getInstance().build("/home/main").navigation(this)
                    } else if (ConfigManager.instance.getHomeType() == 1) {
                        ARouter.getInstance().build("/ui/picturehome")
                            .withInt("is_from", 1)
                            .navigation(this)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Log tag used by every XLog call in this screen.
         */
        private const val TAG = "PoemBindPhoneActivity"
    }
}
