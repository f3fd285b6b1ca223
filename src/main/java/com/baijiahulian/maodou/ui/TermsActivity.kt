/*
 * Runs a WeChat login screen where the user must tick the terms checkbox, then either signs in
 * through the installed WeChat app or opens a scan dialog showing a QR code that IDiffDevOAuth
 * fetches through LoginViewModel. The OAuth listener sends QR images and failure states to the
 * dialog as EventBus posts, and isGettingCode keeps a second QR request from starting while one is
 * pending. A successful OAuth result and a posted MessageEvent both lead to login(), which
 * exchanges the code, stores user details, routes to the next screen and posts FinishEvent.
 * onCreate must assign oauth before the first QR request, and onResume pins the screen density
 * against a value shared in BaseActivity.
 */
package com.baijiahulian.maodou.ui

import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.dialog.RefreshBitmapEvent
import com.baijiahulian.maodou.dialog.ShowRefreshTextEvent
import com.baijiahulian.maodou.dialog.WeiXinScanDialogFragment
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.channel.reader.util.ChannelReader
import com.growingio.android.sdk.collection.GrowingIO
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.ceil
import io.reactivex.rxkotlin.addTo

class TermsActivity : BaseMvvmActivity<LoginViewModel>() {
    /**
     * Set only when the scan dialog is opened; the listener sends it events only while it is
     * visible.
     */
    private var weiXinScanDialogFragment: WeiXinScanDialogFragment? = null
    /**
     * True from the moment a QR request starts until onAuthFinish reports any result, so refresh
     * requests in between are ignored.
     */
    private var isGettingCode = false
    /**
     * Latest decoded QR image, handed to a newly opened scan dialog; it stays null until the first
     * code arrives.
     */
    private var scanBitmap: Bitmap? = null
    lateinit var oauth: IDiffDevOAuth
    /**
     * Starts at Long.MAX_VALUE and holds the wall-clock time of the last QR delivery once one
     * arrives.
     */
    private var lastQrcodeTime = Long.MAX_VALUE

    class MessageEvent(var code: String)
    class RefreshWeiXinEvent
    class FinishEvent

    /**
     * Each URL is built on every access from the current backend base URL, so it follows whichever
     * BackendEnv is active at that moment.
     */
    companion object PolicyUrls {
        private const val TAG = "TermsActivity"

        val privacyPolicyUrl: String
            get() = BackendEnv.instance.apiUrl + "/policy"

        val privacyAbstractUrl: String
            get() = BackendEnv.instance.apiUrl + "/policysummary"

        val useTermsUrl: String
            get() = BackendEnv.instance.apiUrl + "/policyprotocol"

        val childUrl: String
            get() = BackendEnv.instance.apiUrl + "/policychild"
    }

    /**
     * Receives the callbacks for every QR request made by getWXQrCode and drives the scan dialog
     * only through EventBus posts.
     */
    private val listener = object : OAuthListener {
        override fun onAuthGotQrcode(qrcodeUrl: String?, bytes: ByteArray?) {
            XLog.d(TAG, "onAuthGotQrcode called")
            // A new code has arrived, so an open dialog is told to hide its refresh prompt before
            // the image is replaced.
            if (weiXinScanDialogFragment?.isVisible == true) {
                EventBus.getDefault().post(ShowRefreshTextEvent(false))
            }
            val options = BitmapFactory.Options()
            XLog.d(TAG, "BITMAP SIZE = ${bytes!!.size}")
            // Only payloads over 512 KiB are downsampled. For example, 1,572,864 bytes gives 1.5
            // MiB / 2 = 0.75, and ceil gives 1, which is no reduction; 3 MiB gives 1.5 and a
            // sample size of 2.
            if (bytes.size > (1024 * 512)) {
                options.inSampleSize = ceil((bytes.size / 1024.0 / 512.0 / 2)).toInt()
                XLog.d(
                    TAG,
                    "BITMAP IS TO BIG ${bytes.size}, SO SCALE IT " + (bytes.size / 1024 / 512 / 2).toString() + " "
                )
            }
            // A dialog opened later picks this bitmap up from scanBitmap instead of from the
            // event.
            scanBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            if (weiXinScanDialogFragment?.isVisible == true) {
                XLog.d(TAG, "发射 RefreshBitmap")
                EventBus.getDefault().post(RefreshBitmapEvent(scanBitmap))
            } else {
                XLog.d(TAG, "22 weiXinScanDialogFragment == null || weiXinScanDialogFragment not isVisible")
            }
            XLog.d(TAG, "获取二维码:" + qrcodeUrl + "\n")

            lastQrcodeTime = System.currentTimeMillis()
        }

        override fun onQrcodeScanned() {
            XLog.d(TAG, "onQrcodeScanned")
        }

        override fun onAuthFinish(code: OAuthErrCode?, authCode: String?) {
            // the auth code is a credential, so only a mask goes to the log
            val maskedAuthCode = if (authCode.isNullOrEmpty()) authCode else "***"
            XLog.d(TAG, "onAuthFinish called errCode:" + code + "  authCode:" + maskedAuthCode)
            var str = ""
            // Cleared for every outcome so that the next refresh can request a new code.
            isGettingCode = false
            if (code != null) {
                // The text built here is used only in the closing log line.
                str = when (code) {
                    OAuthErrCode.WechatAuth_Err_OK -> "登录成功,code=" + code
                    OAuthErrCode.WechatAuth_Err_NormalErr -> "登录失败,一般错误"
                    OAuthErrCode.WechatAuth_Err_NetworkErr -> "登录失败,网络错误"
                    OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> "json解码失败"
                    OAuthErrCode.WechatAuth_Err_Cancel -> "用户取消"
                    OAuthErrCode.WechatAuth_Err_Timeout -> "登录失败，超时错误"
                    else -> ""
                }
            }

            // Only a successful result with a non-null code proceeds to login; any other result
            // asks a visible dialog to offer a refresh.
            if (code == OAuthErrCode.WechatAuth_Err_OK) {
                if (authCode != null) {
                    login(authCode)
                }
            } else {
                if (weiXinScanDialogFragment?.isVisible == true) {
                    XLog.d(TAG, "发射 ShowRefreshTextView")
                    EventBus.getDefault().post(ShowRefreshTextEvent(true))
                } else {
                    XLog.d(TAG, "weiXinScanDialogFragment == null || weiXinScanDialogFragment not isVisible")
                }
            }
            XLog.d(TAG, "Tips:$str,$maskedAuthCode")
        }
    }

    /**
     * Detaching first drops the previous OAuth session before a new QR code is requested.
     */
    private fun refreshWeixin() {
        XLog.d(TAG, "refreshWeixin isGettingCode:$isGettingCode")
        if (!isGettingCode) {
            oauth.detach()
            getWXQrCode()
        }
    }

    /**
     * The flag must be set before the request so that refreshes arriving during it are skipped;
     * results come back through listener.
     */
    private fun getWXQrCode() {
        isGettingCode = true
        mViewModel.getTokenFromNet(oauth, listener)
    }

    private fun hasNickname(user: UserInfo): Boolean {
        // A null or empty nickname counts as missing.
        return !TextUtils.isEmpty(user.nickName)
    }

    /**
     * Logs in with the code carried by any posted MessageEvent.
     */
    @Subscribe
    fun onWXLogin(event: MessageEvent) {
        login(event.code)
    }

    /**
     * Posted to ask for a new QR code, for example after a failed or timed-out scan.
     */
    @Subscribe
    fun onRefresh(event: RefreshWeiXinEvent) {
        XLog.d(TAG, "onRefresh")
        refreshWeixin()
    }

    @Subscribe
    fun bindSuccess(event: BindPhoneSuccess) {
        finish()
    }

    private fun goToHome() {
        // Users without a name go to level selection first; otherwise appType 2 wins over the
        // configured home type.
        if (!AuthManager.instance.hasName(AuthManager.instance.userInfo)) {
            XLog.d(TAG, "用户资料未填写")
            ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
        } else {
            XLog.d(TAG, "用户资料已填写")
            // If the home type is neither 0 nor 1, no screen is opened.
            if (AuthManager.instance.appType == 2) {
                ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
            } else {
                if (ConfigManager.instance.getHomeType() == 0) {
                    ARouter.getInstance().build("/home/main").navigation(this)
                } else if (ConfigManager.instance.getHomeType() == 1) {
                    ARouter.getInstance().build("/ui/picturehome").withInt("is_from", 1).navigation(this)
                }
            }
        }
    }

    private fun callWX(api: IWXAPI) {
        if (!api.isWXAppInstalled) {
            showToast(R.string.no_weixin)
            return
        }
        // Sends an authorization request with the userinfo scope to the WeChat app; the state
        // string is passed along unchanged.
        val request = SendAuth.Req()
        request.scope = "snsapi_userinfo"
        request.state = "flaying_petals"
        api.sendReq(request)
    }

    private fun login(code: String) {
        // ioToMain runs the exchange off the main thread and delivers the result back on it.
        val disposable = mViewModel.login(code).ioToMain().subscribe({
            runOnUiThread {
                weiXinScanDialogFragment?.dismiss()
                GrowingIO.getInstance().setUserId(it.userInfo.userId)
                // Copies the server's nickname into the cached user so that later checks see it.
                AuthManager.instance.userInfo?.nickName = it.userInfo.nickName
                // With a nickname the user goes straight home. Without one, first-time users, or a
                // bind-phone switch of 1, go through LoginTransferActivity first.
                if (hasNickname(it.userInfo)) {
                    goToHome()
                    finish()
                } else {
                    // Example: with no nickname, firstLogin 1 gives is_first true; a returning
                    // user with bind-phone switch 1 gives false; any other case goes home.
                    if (it.userInfo.firstLogin == 1) {
                        goToLoginTransfer(true)
                    } else if (ConfigManager.instance.getBindPhoneSwitch() == 1) {
                        goToLoginTransfer(false)
                    } else {
                        goToHome()
                    }
                }
                if (it.userInfo.firstLogin == 1) {
                    ReportConstants.report("login_success")
                }
                // Every subscriber finishes on this event, including this activity through
                // onEvent, so the screen also closes on the branches that did not call finish().
                EventBus.getDefault().post(FinishEvent())
            }
        }, {
            // On any login error the user sees the message and the screen closes.
            showToastOnTop(it.message.toString())
            it.printStackTrace()
            finish()
        })
        // Added to compositeDisposable together with the activity's other subscriptions.
        disposable.addTo(compositeDisposable)
    }

    private fun goToLoginTransfer(isFirst: Boolean) {
        ARouter.getInstance().build("/ui/LoginTransferActivity")
            .withBoolean("is_first", isFirst)
            .navigation(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_terms
    }

    private fun initView() {
        getWXQrCode()
        initCheckBox()
    }

    /**
     * Exposes the current scan dialog, which is null until the scan button has been pressed.
     */
    fun getWeiXinScanDialogFragment(): WeiXinScanDialogFragment? {
        return weiXinScanDialogFragment
    }

    private fun initCheckBox() {
        val agreeCheckBox = findViewById<CheckBox>(R.id.agreeCheckBox)
        // The box starts ticked except on the "huawei" channel, where the user must tick it before
        // either login button works.
        agreeCheckBox.isChecked = ChannelReader.getChannel(MainApplication.instance) != "huawei"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // oauth is lateinit and initView immediately requests a QR code with it, so this
        // assignment must come first.
        oauth = DiffDevOAuthFactory.getDiffDevOAuth()
        initView()
        initListener()
        // Registered after the first QR request is sent, so the event handlers take effect from
        // here on.
        EventBus.getDefault().register(this)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onResume() {
        super.onResume()
        playBgMusic(false)
        // AutoSizeCompat scales to a 375 dp design size with isBaseOnWidth false, so the height is
        // used; checkDensity then corrects the result.
        AutoSizeCompat.autoConvertDensity(resources, 375F, false)
        checkDensity()
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.d(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
        // Stops any pending OAuth session so the listener receives no callbacks once the activity
        // is gone.
        oauth.detach()
    }

    @Subscribe
    fun onEvent(event: FinishEvent) {
        finish()
    }

    /**
     * Back never closes the screen directly; it always asks through the exit dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showWeiXinScanDialog() {
        // Passes the latest QR bitmap, which may still be null; later codes reach the dialog
        // through RefreshBitmapEvent.
        weiXinScanDialogFragment =
            ARouter.getInstance().build("/dialog/WeiXinScanDialogFragment")
                .withParcelable("bitmap", scanBitmap)
                .navigation(this) as WeiXinScanDialogFragment
        weiXinScanDialogFragment?.show(supportFragmentManager, "WeiXinScanDialogFragment")
    }

    private fun initListener() {
        // Clears the shared training-camp flag whenever this screen's listeners are set up.
        Constants.trainCamp = false
        val loginBtn: ImageView = findViewById(R.id.loginBtn)
        loginBtn.setOnClickListenerWithEffect {
            XLog.d(TAG, "直接登录")
            val agreeCheckBox = findViewById<CheckBox>(R.id.agreeCheckBox)
            // Both login paths share this check, so neither starts until the terms box is ticked.
            if (agreeCheckBox.isChecked) {
                callWX(MainApplication.wxApi)
            } else {
                showToast(R.string.agree_terms_first)
            }
        }
        val scanLogin: ImageView = findViewById(R.id.scanLogin)
        scanLogin.setOnClickListenerWithEffect {
            XLog.d(TAG, "扫码登录")
            val agreeCheckBox = findViewById<CheckBox>(R.id.agreeCheckBox)
            if (agreeCheckBox.isChecked) {
                showWeiXinScanDialog()
            } else {
                showToast(R.string.agree_terms_first)
            }
        }
        val useTermsTextView: TextView = findViewById(R.id.useTermsTextView)
        useTermsTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.getIntent(this, PolicyUrls.useTermsUrl))
        }
        val policyTextView: TextView = findViewById(R.id.policyTextView)
        policyTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.getIntent(this, PolicyUrls.privacyPolicyUrl))
        }
        val childTextView: TextView = findViewById(R.id.childTextView)
        childTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.getIntent(this, PolicyUrls.childUrl))
        }
    }

    private fun showExitDialog() {
        CommonDialog.Builder(this)
            .setTitle(getString(R.string.common_tip))
            .setMessage(getString(R.string.exit_app))
            .setCancelText(getString(R.string.exit))
            .setConfirmText(getString(R.string.common_think_again))
            .setOnConfirmClickListener(ExitDialogListener())
            .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    finishAllTasks()
                }
            })
            .build()
            .show()
    }

    private fun finishAllTasks() {
        //finish all activities then quit
        try {
            // Finishes and removes every task of this app, which closes all of its activities; any
            // exception is only printed.
            val activityManager =
                applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appTaskList = activityManager.appTasks
            for (appTask in appTaskList) {
                appTask.finishAndRemoveTask()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkDensity() {
        // originDensity is shared through BaseActivity; 0 means unset, so the first screen to get
        // here records the density that AutoSizeCompat produced.
        if (BaseActivity.originDensity == 0f) {
            //保存AutoSizeCompat计算后的值
            BaseActivity.originDensity = resources.displayMetrics.density
            XLog.d(TAG, "FIRST TO SET Density : ${BaseActivity.originDensity}")
        }
        // Only a larger density is reset. Example: stored 2.0 and current 2.5 sets 2.0 back, while
        // a current value of 1.8 is left alone.
        if (BaseActivity.originDensity < resources.displayMetrics.density) {
            //设置调整后的值
            XLog.d(
                TAG,
                "Density isn't same: ${BaseActivity.originDensity}  resources.displayMetrics.density${resources.displayMetrics.density}"
            )
            resources.displayMetrics.density = BaseActivity.originDensity
            findViewById<ConstraintLayout>(R.id.rootLayout)?.visibility
            findViewById<ConstraintLayout>(R.id.rootLayout)?.requestLayout()
            // After 500 ms the root layout is made visible again, provided the activity is still
            // alive.
            findViewById<ConstraintLayout>(R.id.rootLayout)?.postDelayed({
                if (!isDestroyed && !isFinishing) {
                    XLog.d(
                        TAG,
                        "set density ${resources.displayMetrics.density}"
                    )
                    findViewById<ConstraintLayout>(R.id.rootLayout)?.visibility = View.VISIBLE
                }
            }, 500)
        }
    }

    /**
     * Used for the "think again" button; it only closes the dialog, so the user stays on this
     * screen.
     */
    class ExitDialogListener : CommonDialog.OnConfirmClickListener {
        override fun onClick(dialog: Dialog) {
            dialog.dismiss()
        }
    }
}
