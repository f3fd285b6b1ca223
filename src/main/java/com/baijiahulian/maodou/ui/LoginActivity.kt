/*
 * Runs the WeChat login screen, which has two ways to get an authorization code. The first shows a
 * QR code fetched through the view model with a shared diff-dev OAuth object. The second sends an
 * app-to-app auth request, whose code comes back as a MessageEvent over EventBus. Both paths end
 * in login(code), which stores the returned user data and picks the next screen. The activity
 * subscribes to EventBus in onCreate and unsubscribes in onDestroy, and BindPhoneSuccess closes
 * it.
 */
package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.growingio.android.sdk.collection.GrowingIO
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Description:登陆界面
 */
class LoginActivity : BaseMvvmActivity<LoginViewModel>(), View.OnClickListener {
    /**
     * Built in onCreate and shared by the first QR request and every retry; it is detached before
     * each retry and again in onDestroy.
     */
    lateinit var oauth: IDiffDevOAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before initListener, because getWXQrCode hands this object to the view
        // model straight away.
        oauth = DiffDevOAuthFactory.getDiffDevOAuth()

        initListener()
        initView()
        // 注册消息
        EventBus.getDefault().register(this)

        XLog.debug(TAG, "onCreate:")
    }

    /**
     * True from the moment a QR request starts until onAuthFinish runs, so taps on the timeout tip
     * cannot start overlapping requests.
     */
    private var isGettingCode = false
    /**
     * Starts at Long.MAX_VALUE so that now minus it is negative until a QR code arrives, which
     * keeps the timeout tip hidden for a timeout that comes before any code.
     */
    private var lastQrcodeTime = Long.MAX_VALUE

    private fun initListener() {
        getWXQrCode()
    }

    private fun initView() {
        timeoutTip.setOnClickListenerWithoutEffect {
            if (!isGettingCode) {
                // Drops the previous OAuth session before asking for a fresh QR code.
                oauth.detach()
                getWXQrCode()
            }
        }
        loginBack.setOnClickListenerWithEffect(this)
        wxLoginBtn.setOnClickListenerWithEffect(this)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_login
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.loginBack -> finish()
            R.id.wxLoginBtn -> {
                // The result does not come back here; its code arrives later through onWXLogin as
                // a MessageEvent.
                sendWxAuthRequest(MainApplication.wxApi)
            }
        }
    }

    private fun sendWxAuthRequest(api: IWXAPI) {
        // Without WeChat installed the user only sees a toast and no request is sent.
        if (!api.isWXAppInstalled) {
            showToast(R.string.no_weixin)
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "flaying_petals"
        api.sendReq(req)
    }

    @SuppressLint("CheckResult")
    private fun getWXQrCode() {
        isGettingCode = true
        val listener = object : OAuthListener {
            //令牌，二维码content
            override fun onAuthGotQrcode(s: String?, bytes: ByteArray?) {
                timeoutTip.visibility = View.GONE
                // Decodes the QR image bytes from the SDK into a bitmap for the image view.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size)
                wxQrCodeIv.setImageBitmap(bitmap)
                XLog.debug("77777", "获取二维码:$s\n")
                // Records when the code was shown, which the timeout check in onAuthFinish uses.
                lastQrcodeTime = System.currentTimeMillis()
            }

            override fun onQrcodeScanned() {
                //二维码已扫描
                XLog.debug("77777", "onQrcodeScanned")
            }

            //登录返回
            override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
                // Clears the guard on every outcome, success or failure, so a tap on the tip can
                // retry.
                isGettingCode = false

                var str = ""
                // When errCode is null nothing happens beyond logging an empty message.
                if (errCode != null) {
                    str = when (errCode) {
                        OAuthErrCode.WechatAuth_Err_OK -> "登录成功,code=$errCode"
                        OAuthErrCode.WechatAuth_Err_NormalErr -> "登录失败,一般错误"
                        OAuthErrCode.WechatAuth_Err_NetworkErr -> "登录失败,网络错误"
                        OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> "json解码失败"
                        OAuthErrCode.WechatAuth_Err_Cancel -> "用户取消"
                        OAuthErrCode.WechatAuth_Err_Timeout -> "登录失败，超时错误"
                        else -> ""
                    }

                    // Only a successful result with a non-null code goes on to the server login;
                    // the other codes just pick a log message.
                    if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                        //登录成功，可根据 authCode 去换取token
                        if (authCode != null) {
                            login(authCode)
                        }
                    } else {
                        run {
                            // Example: a code shown at t and a timeout at t plus 70000 ms gives
                            // 70000 > 60000, so the tip appears. A timeout at t plus 30000 ms
                            // leaves it hidden.
                            if (errCode == OAuthErrCode.WechatAuth_Err_Timeout &&
                                System.currentTimeMillis() - lastQrcodeTime > 60 * 1000) {
                                timeoutTip.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                XLog.debug("77777", "Tips:$str,$authCode")
            }
        }

        // The view model drives the OAuth object, and the listener above receives its callbacks.
        mViewModel.getTokenFromNet(oauth, listener)
    }

    override fun onStop() {
        super.onStop()
        XLog.debug(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.debug(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
        oauth.detach()
    }

    @Subscribe
    fun onWXLogin(event: MessageEvent) {
        // Handles the code from the app-to-app request started by the login button.
        login(event.code)
    }

    @Subscribe
    fun bindSuccess(event: BindPhoneSuccess) {
        // Posted after the phone is bound on a later screen; this closes the login screen, which
        // stayed open for that case.
        finish()
    }

    /**
     * 登陆
     */
    @SuppressLint("CheckResult", "MissingPermission")
    private fun login(code: String) {
        // Exchanges the WeChat code for a login result. Success routes the user onward, and any
        // error shows a toast and closes the screen.
        val disposable = mViewModel.login(code)
                .ioToMain()
                .subscribe({ loginResult ->
                    runOnUiThread {
                        GrowingIO.getInstance().setUserId(loginResult.userInfo.uid)
                        // The safe call skips the update when AuthManager has no current user.
                        AuthManager.instance.userInfo?.phone = loginResult.userInfo.phone
                        // Order matters. A bound phone goes home and closes this screen. Otherwise
                        // the user goes to the transfer screen with is_first true on a first
                        // login, or false when the bind-phone switch is 1. In that case the
                        // activity stays open until BindPhoneSuccess finishes it.
                        if (isPhoneBound(loginResult.userInfo)) {
                            goToHome()
                            // 手机已绑定，直接销毁LoginActivity界面
                            finish()
                        } else if (loginResult.userInfo.firstLogin == 1) {
                            goToLoginTransfer(loginResult.userInfo.firstLogin == 1)
                        } else if (ConfigManager.instance.getBindPhoneSwitch() == 1) {
                            // firstLogin is never 1 here, so isFirst is always false.
                            goToLoginTransfer(loginResult.userInfo.firstLogin == 1)
                        } else {
                            goToHome()
                        }
                        // The report depends only on firstLogin, whichever branch did the routing
                        // above.
                        if (loginResult.userInfo.firstLogin == 1) {
                            ReportConstants.report("login_success")
                        }

                        // Tells any subscriber to TermsActivity.FinishEvent that login has
                        // finished.
                        EventBus.getDefault().post(TermsActivity.FinishEvent())

                    }
                }, { e ->
                    showToastOnTop(e.message.toString())
                    e.printStackTrace()
                    finish()
                })
        // Adds the request to the activity's compositeDisposable.
        disposable.addTo(compositeDisposable)
    }

    /**
     * 用户资料是否填写完整然后跳转到用户选择年级科目或者是首页
     */
    private fun goToHome() {
        // Users without a name go to level selection first. Otherwise the screen depends on
        // appType and then on the configured home type.
        if (!AuthManager.instance.hasName(AuthManager.instance.userInfo)) {
            XLog.debug(TAG, "用户资料未填写")
            ARouter.getInstance()
                    .build("/ui/SelectLevelActivity").navigation(this)
        } else {
            XLog.debug(TAG, "用户资料已填写")
            if (AuthManager.instance.appType == 2) {
                ARouter.getInstance()
                        .build("/home/HomePoemActivity")
                        .navigation(this)
            } else {
                // A home type other than 0 or 1 navigates nowhere.
                if (ConfigManager.instance.getHomeType() == 0) {
                    ARouter.getInstance()
                            .build("/home/main")
                            .navigation(this)
                } else if (ConfigManager.instance.getHomeType() == 1) {
                    ARouter.getInstance()
                            .build("/ui/picturehome").withInt("is_from", 1).navigation(this)
                }
            }

        }
    }

    /**
     * Carries is_first so the transfer screen can tell a first login from a later one.
     */
    private fun goToLoginTransfer(isFirst: Boolean) {
        ARouter.getInstance()
                .build("/ui/LoginTransferActivity").withBoolean("is_first", isFirst).navigation(this)
    }

    private fun isPhoneBound(user: UserInfo): Boolean {
        // A null or empty phone counts as unbound.
        return !TextUtils.isEmpty(user.phone)
    }

    /**
     * Event that carries an authorization code to onWXLogin.
     */
    class MessageEvent(val code: String)

    companion object {
        private const val TAG = "LoginActivity"
    }
}
