/*
 * Runs the phone-binding screen, where a signed-in user enters a phone number and an SMS
 * verification code. onCreate hides or shows the skip button, wires the listeners, and may report
 * phone info on a first login. The get-code button checks the number and asks mViewModel for a
 * code. On success, the countdown starts. The finish button checks both fields and calls
 * bindPhone. A successful bind updates the cached user, logs a report, posts BindPhoneSuccess on
 * EventBus and calls goToHome. Every Rx subscription is added to compositeDisposable.
 */
package com.baijiahulian.maodou.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_bind_phone.*
import me.jessyan.autosize.AutoSize
import org.greenrobot.eventbus.EventBus
import io.reactivex.rxkotlin.addTo

class BindPhoneActivity : BaseMvvmActivity<LoginViewModel>() {

    companion object {
        const val IS_FIRST = "is_first"
        private const val TAG = "BindPhoneActivity"

        /**
         * The isFirst flag stored under IS_FIRST is read in onCreate to decide whether phone info
         * is reported.
         */
        fun getIntent(context: Context, isFirst: Boolean): Intent =
            Intent(context, BindPhoneActivity::class.java)
                .putExtra(IS_FIRST, isFirst)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactoryHolder.getFactory()

    override fun getLayout() = R.layout.activity_bind_phone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        // The literal is the same key as IS_FIRST. If the screen is launched without the extra, it
        // defaults to false.
        val isFirstLogin = intent.getBooleanExtra("is_first", false)
        XLog.debug(TAG, "is first login $isFirstLogin")
        // Phone info is sent only on a first login when DeviceUtils also allows it. The browse
        // event below is logged on every creation.
        if (isFirstLogin && DeviceUtils.needReport()) {
            reportPhoneInfo()
        }
        ReportConstants.reportEvent("browse_login_bind_mobile")
    }

    /**
     * The result is ignored because subscribe takes no handlers. The subscription is only tracked
     * through compositeDisposable.
     */
    private fun reportPhoneInfo() {
        XLog.debug(TAG, "phoneInfo : ${SplashActivity.getPhoneInfo()}")
//        此处是否需要判断是否成功过
        mViewModel.reportPhoneInfo(SplashActivity.getPhoneInfo())
            .ioToMain()
            .subscribe()
            .addTo(compositeDisposable)
    }

    private fun initView() {
        // The skip button is hidden when appType is 2 or the home type is 1, so those users cannot
        // leave without binding.
        if (AuthManager.instance.appType == 2 || ConfigManager.instance.getHomeType() == 1) {
            judgeShowSkip(false)
        } else {
            judgeShowSkip(true)
        }
    }

    /**
     * GONE removes the skip button from the layout, while the clear button uses INVISIBLE and
     * keeps its space.
     */
    private fun judgeShowSkip(isShow: Boolean) {
        if (isShow) {
            bindSkipButton.visibility = View.VISIBLE
        } else {
            bindSkipButton.visibility = View.GONE
        }
    }

    private fun initListener() {
        // Skipping reports its own event, then follows the same routing as a successful bind.
        bindSkipButton.setOnClickListenerWithoutEffect {
            ReportConstants.reportEvent("skip_login_bind_mobile")
            goToHome()
        }
        // checkPhone shows its own toast on failure, so no request is sent for an invalid number.
        getVerificationCodeCountdown.setOnClickListenerWithEffect {
            if (checkPhone()) {
                sendMsgCode(getPhoneNumber())
            }
        }
        bindPhoneNumberFinish.setOnClickListenerWithEffect {
            // The && short-circuits, so the code check and its toast run only once the phone
            // number passes.
            if (checkPhone() && checkVerificationCode()) {
                bindPhone(getPhoneNumber(), getVerificationCode())
            }
        }
        // Setting empty text fires onTextChanged with an empty value, which hides this button
        // again.
        phoneClear.setOnClickListenerWithoutEffect { inputPhoneNumberEditText.setText("") }
        inputPhoneNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button follows whether the field still holds any text.
                // Each branch sets visibility only if it differs.
                if (s.isNotEmpty()) {
                    if (phoneClear.visibility != View.VISIBLE) phoneClear.visibility =
                        View.VISIBLE
                } else {
                    if (phoneClear.visibility == View.VISIBLE) phoneClear.visibility =
                        View.INVISIBLE
                }
            }
        })

    }

    /**
     * Only the length of the trimmed text is checked. For example, " 13800000000 " trims to 11
     * characters and passes, while a 10-digit number fails with a toast. apply returns the boolean
     * unchanged.
     */
    private fun checkPhone(): Boolean {
        return (getPhoneNumber().length == 11).apply {
            if (!this) showToastOnTop(getString(R.string.input_right_phone_number))
        }
    }

    /**
     * Any non-empty trimmed code passes, and the server decides if it is right.
     */
    private fun checkVerificationCode(): Boolean {
        return (getVerificationCode().isNotEmpty()).apply {
            if (!this) showToastOnTop(getString(R.string.input_verification_code))
        }
    }

    private fun getPhoneNumber(): String {
        return inputPhoneNumberEditText.text.toString().trim()
    }

    private fun getVerificationCode(): String {
        return inputVerificationCodeEditText.text.toString().trim()
    }

    /**
     * The server result code "0" means the SMS was sent. Any other code shows the server's msg,
     * and the countdown does not start.
     */
    private fun sendMsgCode(phoneNumber: String) {
        mViewModel.sendBindPhoneCode(AuthManager.instance.userId, phoneNumber)
            .ioToMain()
            .subscribe {
                if (it.code == "0") {
                    getVerificationCodeCountdown.startCountdown()
                } else {
                    showToastOnTop(it.msg)
                }
            }
            .addTo(compositeDisposable)
    }

    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume")
        // Screen density adaptation is applied again each time the screen resumes.
        AutoSize.autoConvertDensity(this@BindPhoneActivity, 375f, false)
    }

    private fun bindPhone(phoneNumber: String, smsCode: String) {
        XLog.debug(TAG, "bindPhone")
        mViewModel.bindPhone(AuthManager.instance.userId, phoneNumber, smsCode, 1)
            .ioToMain()
            .subscribe {
                if (it.code == "0") {
                    // The cached phone is updated before the event and navigation, so later
                    // readers see the bound number. This is skipped when userInfo is null.
                    AuthManager.instance.userInfo?.phone = phoneNumber

                    // The success report is logged before the event is posted and before
                    // navigation finishes this screen.
                    report()

                    // The event carries no data, so subscribers learn only that a bind succeeded.
                    EventBus.getDefault().post(BindPhoneSuccess())

                    goToHome()

                } else {
                    showToastOnTop(it.msg)
                }
            }
            .addTo(compositeDisposable)

    }

    private fun report() {
        val params = hashMapOf<String, String>()
        // The single parameter is passed through buildParams before the event is reported.
        params.put("improve_information_method", "登录页")
        ReportConstants.reportEvent(
            "bind_mobile_success",
            ReportConstants.buildParams(params)
        )
    }

    /**
     * Back closes this screen without routing anywhere, unlike skip and a successful bind.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Users without a name go to level selection first. Otherwise, appType 2 wins over home type.
     * For example, a named user with appType 1 and home type 1 opens picturehome with is_from set
     * to 1.
     */
    private fun goToHome() {
        if (!AuthManager.instance.hasName(AuthManager.instance.userInfo)) {
            XLog.debug(TAG, "用户资料未填写")
            ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this@BindPhoneActivity)
        } else {
            XLog.debug(TAG, "用户资料已填写")
            if (AuthManager.instance.appType == 2) {
                ARouter.getInstance().build("/home/HomePoemActivity")
                    .navigation(this@BindPhoneActivity)
            } else {
                // A home type other than 0 or 1 opens nothing, but the screen still finishes below.
                if (ConfigManager.instance.getHomeType() == 0) {
                    ARouter.getInstance().build("/home/main")
                        .navigation(this@BindPhoneActivity)
                } else if (ConfigManager.instance.getHomeType() == 1) {
                    ARouter.getInstance().build("/ui/picturehome")
                        .withInt("is_from", 1)
                        .navigation(this@BindPhoneActivity)
                }
            }
        }
        // This runs after every branch, so the screen always leaves the back stack.
        finish()
    }
}
