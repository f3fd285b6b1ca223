/*
 * Binds a phone to a channel user in two steps: sending an SMS code, then submitting the phone and
 * code together with the user's channel account. Both steps first check that the trimmed number
 * has 11 characters. On a successful bind, the stored user gets the phone number, BindPhoneSuccess
 * is posted, and goToHome picks the next screen. Every request's subscription is added to
 * compositeDisposable.
 */
package com.baijiahulian.maodou.ui.lianyun

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.greenrobot.eventbus.EventBus

/**
 * Binding a phone for a user of a partner channel ("lianyun", the Xiaomi store): the splash opens
 * it when such a user has no phone and the bind switch is on. The phone is bound together with the
 * user's account on that channel; there is no skipping it.
 */
class LianYunBindPhoneActivity : BaseMvvmActivity<LoginViewModel>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout() = R.layout.activity_bind_phone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindSkipButton.visibility = View.GONE
        getVerificationCodeCountdown.setOnClickListenerWithEffect {
            if (checkPhone()) {
                mViewModel.sendBindPhoneCode(AuthManager.instance.userId, getPhoneNumber())
                    .ioToMain()
                    .subscribe({
                        if (it.code == "0") {
                            // The countdown starts only after the server accepts the request, so a
                            // refused send can be retried at once.
                            getVerificationCodeCountdown.startCountdown()
                        } else {
                            showToastOnTop(it.msg)
                        }
                    }, {
                        // A failed request is only logged; no toast is shown and no countdown
                        // starts.
                        XLog.debug(TAG, "sendBindPhoneCode error ${it.message}")
                    })
                    .addTo(compositeDisposable)
            }
        }
        bindPhoneNumberFinish.setOnClickListenerWithEffect {
            val code = inputVerificationCodeEditText.text.toString().trim()
            // The phone is checked before the code, so a bad number shows its toast first.
            if (!checkPhone()) return@setOnClickListenerWithEffect
            if (code.isEmpty()) {
                showToastOnTop(getString(R.string.input_verification_code))
                return@setOnClickListenerWithEffect
            }
            bindPhone(getPhoneNumber(), code)
        }
        phoneClear.setOnClickListenerWithEffect { inputPhoneNumberEditText.setText("") }
        ReportConstants.report("browse_lianyun_bind_mobile")
    }

    private fun bindPhone(phone: String, smsCode: String) {
        // The user's account on the channel, or "" when there is no user info.
        val externalUid = AuthManager.instance.userInfo?.account ?: ""
        mViewModel.bindPhoneForLianyun(AuthManager.instance.userId, phone, smsCode, externalUid, 1)
            .ioToMain()
            .subscribe({
                if (it.code == "0") {
                    val user = AuthManager.instance.userInfo
                    // The changed user is assigned back through AuthManager's userInfo setter.
                    // With no user info, null is written back.
                    user?.phone = phone
                    AuthManager.instance.userInfo = user
                    ReportConstants.report("lianyun_bind_mobile_success")
                    EventBus.getDefault().post(BindPhoneSuccess())
                    goToHome()
                } else {
                    showToastOnTop(it.msg)
                }
            }, {
                showToastOnTop(it.message.toString())
            })
            .addTo(compositeDisposable)
    }

    private fun checkPhone(): Boolean {
        // Only the length after trimming is checked: 11 characters pass, while 10 or 12 fail and
        // show the toast. apply returns the Boolean itself.
        return (getPhoneNumber().length == 11).apply {
            if (!this) showToastOnTop(getString(R.string.input_right_phone_number))
        }
    }

    private fun getPhoneNumber(): String = inputPhoneNumberEditText.text.toString().trim()

    private fun goToHome() {
        // A missing name is handled first, then appType 2, then home types 0 and 1. Any other home
        // type opens nothing but still finishes the screen.
        if (!AuthManager.instance.hasName(AuthManager.instance.userInfo)) {
            ARouter.getInstance().build("/ui/EditNameActivity").navigation(this)
        } else if (AuthManager.instance.appType == 2) {
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        } else if (ConfigManager.instance.getHomeType() == 0) {
            ARouter.getInstance().build("/home/main").navigation(this)
        } else if (ConfigManager.instance.getHomeType() == 1) {
            ARouter.getInstance().build("/ui/picturehome").withInt("is_from", 1).navigation(this)
        }
        finish()
    }

    companion object {
        private const val TAG = "LianYunBindPhoneActivity"
    }
}
