/*
 * Runs a one-key phone login through the OneKeyLoginManager SDK and switches to a manual
 * phone-binding screen when that flow fails. onCreate resets the backend URL and HTTP clients,
 * registers an app-wide lifecycle callback, then bindPhoneBySdk opens the SDK auth page. The
 * callback spots that page, keeps a reference to it and restyles its views in manualDraw. The SDK
 * listeners in the companion object hold this activity weakly; a token from the SDK is exchanged
 * through the view model, the user and host settings are stored in AuthManager and ConfigManager,
 * and reportPhoneInfoAndGohome then routes on. The visitor path reaches the same routing through
 * createUserInfo, and the from and source extras decide between returning a result and opening
 * home.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.isNotFastFastDoubleClick
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.LoginTransferDialog
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.repository.RepoManager
import com.baijiahulian.maodou.data.vo.LoginToken
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.PoemLoginConfigBuilder
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.cmic.gen.sdk.view.GenLoginAuthActivity
import com.google.gson.Gson
import com.growingio.android.sdk.collection.GrowingIO
import com.thejuki.kformmaster.extensions.ViewExtensionsKt
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import java.util.HashMap

class LoginPoemTransferActivity : BaseMvvmActivity<LoginViewModel>() {

    /**
     * The SDK auth page (a GenLoginAuthActivity or ShanYanOneKeyActivity), stored by the lifecycle
     * callback when it starts. manualDraw and showAgreeNoticeDialog read it and check isDestroyed
     * and isFinishing before touching its views.
     */
    private var genLoginAuthActivity: Activity? = null
    /**
     * Footer view that manualDraw inflates into the auth page. It is kept so the next manualDraw
     * pass can remove the previous copy before adding a new one.
     */
    private var bottom: View? = null
    /**
     * Display density captured in onCreate, and 0 before that. The lifecycle callback and
     * manualDraw write it back into resources.displayMetrics.density.
     */
    private var originDensity = 0f
    /**
     * Showing sets the Lottie asset folder and animation file before playing. Hiding cancels the
     * animation, so it does not keep running while the overlay is gone.
     */
    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
            findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv)
                .playAnimOnViewWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.loadingAv))
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    /**
     * When the user's firstLogin is 1 and DeviceUtils.needReport() is true, phone info is uploaded
     * first. Both the success and error callbacks continue to reportAfterGohome, so a failed
     * upload never blocks routing.
     */
    private fun reportPhoneInfoAndGohome() {
        XLog.i(TAG, "phoneInfo : " + SplashActivity.getPhoneInfo())
        XLog.i(TAG, "is first login " + AuthManager.instance.userInfo?.firstLogin)
        // Passes the current user id to AppLog; the id is null when no user is stored.
        com.bytedance.applog.AppLog.setUserUniqueID(AuthManager.instance.userInfo?.userId)
        if (AuthManager.instance.userInfo?.firstLogin == 1 && DeviceUtils.needReport()) {
            mViewModel.reportPhoneInfo(SplashActivity.getPhoneInfo())
                .ioToMain()
                .subscribe({
                    reportAfterGohome()
                }, {
                    reportAfterGohome()
                })
                .addTo(compositeDisposable)
        } else {
            reportAfterGohome()
        }

    }

    /**
     * Routing after login. userType 1 with age 0 and sex 0 goes to goBabyInfo. Otherwise, when
     * from is "pay" or "setting", the activity finishes with a result: RESULT_CANCELED for
     * userType 1, and RESULT_OK plus CommonBusEvent(5) for any other type. Any other from posts
     * BindPhoneSuccess, opens home and finishes. Example: userType 2 and from "pay" gives
     * RESULT_OK.
     */
    private fun reportAfterGohome() {
        XLog.i(TAG, "reportAfterGohome")
        if (AuthManager.instance.userInfo?.userType == 1) {
            if (AuthManager.instance.userInfo?.age == 0 && AuthManager.instance.userInfo?.sex == 0) {
                goBabyInfo()
            } else {
                if (from == "pay" || from == "setting") {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                } else {
                    // bindSuccess uses the default posting thread mode, so it runs inside post and
                    // calls finish before goToHome. finish only schedules closing, so the
                    // navigation below still happens.
                    EventBus.getDefault().post(BindPhoneSuccess())
                    goToHome()
                    finish()
                }
            }
        } else {
            if (from == "pay" || from == "setting") {
                setResult(Activity.RESULT_OK)
                EventBus.getDefault()
                    .post(CommonBusEvent(5))
                finish()
            } else {
                EventBus.getDefault().post(BindPhoneSuccess())
                goToHome()
                finish()
            }
        }
    }

    /**
     * Opens the name page and closes this activity. Unlike goToHome, it neither sets
     * Constants.isFirstLogin nor closes the SDK auth page.
     */
    private fun goBabyInfo() {
        ARouter.getInstance()
            .build("/ui/EditNameActivity")
            .navigation(this)
        finish()
    }

    /**
     * The loading overlay shows whenever this activity is in front, for example before the auth
     * page covers it. onPause hides it again.
     */
    override fun onResume() {
        super.onResume()
        showLoadingView(true)
    }

    override fun onPause() {
        super.onPause()
        showLoadingView(false)
    }

    /**
     * Called by the lifecycle callback with the auth page as it starts.
     */
    fun setGenLoginAuthActivity(g: Activity?) {
        genLoginAuthActivity = g
    }

    fun getGenLoginAuthActivity() = genLoginAuthActivity

    /**
     * Registered in onCreate and unregistered in onDestroy. It sees every activity in the app but
     * acts only on the two SDK auth page classes.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            XLog.i(TAG, "onActivityResumed:$activity")
            // Reports the quick-login page view when the auth page is created. The source is the
            // intent's source for "setting", a fixed product-page label for "pay", and the
            // app-start label for any other from.
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                // The access_mode label depends on whether AppConfigManager.openVisitor is set.
                val accessMode = if (AppConfigManager.openVisitor) {
                    "游客模式"
                } else {
                    "无游客模式"
                }
                val reportParams =
                    ReportConstants.createJSONObject(HashMap<String, String>()
                        .apply {
                            put("access_mode", accessMode)
                            put(
                                "source",
                                when (from) {
                                    "setting" -> source
                                    "pay" -> "商品详情页"
                                    else -> "启动app"
                                }
                            )
                        })
                ReportConstants.report(
                    "browse_quick_login_page",
                    reportParams
                )
            }
        }

        override fun onActivityStarted(activity: Activity) {
            XLog.i(TAG, "onActivityStarted:$activity")
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                setGenLoginAuthActivity(activity)
                XLog.i(TAG, "GenLoginAuthActivity Started:" + resources.displayMetrics.density)
                // Only lowers the density back to the onCreate value; a smaller current value is
                // left as it is. Example: originDensity 2.0 with a current 2.75 becomes 2.0, while
                // a current 1.5 stays 1.5.
                if (originDensity < resources.displayMetrics.density) {
                    resources.displayMetrics.density = originDensity
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            XLog.i(TAG, "onActivityResumed:$activity")
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                // Runs on every resume of the auth page, so manualDraw must handle being called
                // several times.
                manualDraw()
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * The order matters. The density is captured before any auth page can change it, and the
     * callback is registered before the auth page is opened so its creation is seen. The backend
     * URL, Retrofit client and login API are reset before the SDK token exchange uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        XLog.i(TAG, "onCreate:")
        originDensity = resources.displayMetrics.density
        XLog.i(TAG, "originDensity:$originDensity")
        MainApplication.instance.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // A missing extra falls back to "splash", which takes the home-routing branches in
        // reportAfterGohome.
        from = intent.getStringExtra("from") ?: "splash"
        source = intent.getStringExtra("source") ?: "启动app"
        // The "maodou.apiUrl" system property overrides the base URL; otherwise the fixed fallback
        // is used.
        BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "https://api.service.example")
        // Reset after the URL change so later requests pick up the new host.
        RetrofitClient.instance.reset()
        LoginRepo.instance.reBuildLoginApi()
        bindPhoneBySdk()
    }

    override fun getLayout(): Int {
        return R.layout.activity_login_transfer
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. It is set to null in onDestroy, so posts after that are dropped.
     */
    private var handler: Handler? = Handler()
    fun getBottom() = bottom
    fun setBottom(i: View?) {
        bottom = i
    }

    /**
     * Posted to the handler, so it runs after the current lifecycle callback returns. It restores
     * the density, then, if the auth page is still alive, restyles the SDK views by id: an 18dp
     * unchecked privacy checkbox, a replaced footer, the number text 200dp from the top, the login
     * button 250dp from the top, resized texts and a hidden overlay.
     */
    private fun manualDraw() {
        XLog.i(TAG, "manualDraw")
        handler?.post {
            // Restores the density without a condition, unlike onActivityStarted, which only
            // lowers it.
            resources.displayMetrics.density = originDensity
            getGenLoginAuthActivity()?.let {
                if (it.isDestroyed || it.isFinishing)
                    return@let
                val otherBindTextView = it.findViewById<TextView>(R.id.otherBindTextView)
                val bottomConstraintLayout =
                    it.findViewById<ConstraintLayout>(R.id.bottomConstraintLayout)
                val overLay = it.findViewById<View>(R.id.overLay)
                val tvPerCode = it.findViewById<TextView>(R.id.shanyan_view_tv_per_code)
                val shanyanOneKeyLogin =
                    it.findViewById<TextView>(R.id.shanyan_view_bt_one_key_login)
                val checkBoxRoot =
                    it.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_checkbox_rootlayout)
                val checkBoxView =
                    it.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox).apply {
                        layoutParams = layoutParams.apply {
                            width = AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 18f)
                            height = AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 18f)
                        }
                        gravity = Gravity.CENTER_VERTICAL
                        ViewExtensionsKt.setMargins(this, 0, AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 5f), 0, 0)
                        // Reset to unchecked on every pass. Only the consent dialog's confirm
                        // button sets it to true, through setCheckBoxValue.
                        isChecked = false
                    }

                ViewExtensionsKt.setMargins(
                    it.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_include),
                    0,
                    0,
                    0,
                    AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 10f)
                )

                // Removes the footer added by an earlier pass, so repeated resumes do not stack
                // copies. On the first pass bottom is still null.
                it.findViewById<RelativeLayout>(R.id.shanyan_view_login_boby)
                    .removeView(bottom)
                val inflate = LayoutInflater.from(it)
                // Inflated with a null parent, so its layout params are set explicitly below.
                setBottom(inflate.inflate(R.layout.activity_bind_phone_sdk_bottom_poem, null))
                val p3 = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Places the footer below the one-key button with a 15dp top margin.
                    addRule(RelativeLayout.BELOW, R.id.shanyan_view_bt_one_key_login)
                    setMargins(
                        0,
                        AutoSizeUtils.dp2px(it, 15f),
                        0,
                        0
                    )
                }
                bottom?.let { bot ->
                    bot.layoutParams = p3
                    // Footer taps pass the double-click guard, then go through BindClickListener,
                    // which reports the click and switches to manual binding.
                    bot.setOnClickListener {
                        XLog.i(TAG, "setOnClickListener")
                        if (isNotFastFastDoubleClick(it)) {
                            BindClickListener(WeakReference(this)).onClick(it)
                        }
                    }
                    // Here it is the auth page, because the inner lambda names its argument bot.
                    it.findViewById<RelativeLayout>(R.id.shanyan_view_login_boby).addView(bot)
                }

                // With a safe cast, params of another type skip the rule changes, but the margin
                // below is still applied.
                val tvPerCodeParams = tvPerCode?.layoutParams as? RelativeLayout.LayoutParams
                ViewExtensionsKt.setMargins(tvPerCode, 0, AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 200f), 0, 0)
                tvPerCode?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                tvPerCodeParams?.apply {
                    // -1 is RelativeLayout.TRUE and 0 clears a rule. The text is anchored to the
                    // top and no longer to the bottom, so its 200dp margin counts from the top.
                    addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                    height = AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 40f)
                }
                tvPerCode?.layoutParams = tvPerCodeParams
                val oneKeyLoginParams = shanyanOneKeyLogin?.layoutParams as? RelativeLayout.LayoutParams
                oneKeyLoginParams?.apply {
                    // Clearing BELOW and anchoring to the top makes the 250dp top margin alone
                    // position the button, 50dp under the number text.
                    addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
                    addRule(RelativeLayout.BELOW, 0)
                    width = AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 145f)
                    height = AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 40f)
                }
                shanyanOneKeyLogin?.layoutParams = oneKeyLoginParams
                ViewExtensionsKt.setMargins(shanyanOneKeyLogin, 0, AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 250f), 0, 0)
                // Runs after the bottom layout's next pass. It checks the auth page again, because
                // the page can close in the meantime.
                bottomConstraintLayout?.post {
                    if (it.isDestroyed || it.isFinishing)
                        return@post
                    otherBindTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    if (bottomConstraintLayout != null) {
                        ViewExtensionsKt.setMargins(
                            bottomConstraintLayout,
                            0,
                            AutoSizeUtils.dp2px(this@LoginPoemTransferActivity, 28f),
                            0,
                            0
                        )
                    }
                }
                // The textSize property setter takes sp, so this sets 14sp.
                it.findViewById<TextView>(R.id.shanyan_view_identify_tv).textSize = 14f

                overLay?.visibility = View.GONE

                XLog.i(TAG, "xx originDensity  $originDensity")
            }
        }

    }

    override fun onStop() {
        super.onStop()
        XLog.i(TAG, "onStop")
    }

    /**
     * Clears the SDK cache and detaches the custom views from the UI config, so the SDK config no
     * longer refers to them. It closes the auth page, unregisters the callback and EventBus, and
     * clears the handler so a pending manualDraw never runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        OneKeyLoginManager.getInstance().clearScripCache(this)
        shanyanuiConfig?.getCustomViews()?.forEach {
            it.view = null
        }
        shanyanuiConfig = null
        OneKeyLoginManager.getInstance().finishAuthActivity()
        MainApplication.instance.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        EventBus.getDefault().unregister(this)
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Built once in bindPhoneBySdk and set to null in onDestroy.
     */
    private var shanyanuiConfig: ShanYanUIConfig? = null

    /**
     * Shows a consent dialog over the auth page; if no auth page is stored, nothing is shown. "No"
     * only dismisses and reports. "Yes" sets the SDK checkbox to true and clicks the one-key
     * button itself, so login continues without a second tap.
     */
    private fun showAgreeNoticeDialog() {
        getGenLoginAuthActivity()?.let { authActivity ->
            ReportConstants.report("quick_login_page_pop_up")
            LoginTransferDialog(authActivity, R.style.LoginTransferDialogStyle)
                .apply {
                    setOnDialogCallback(object : BtnOnClickListener {
                        override fun onLeftClick(view: View?) {
                            super.onLeftClick(view)
                            dismiss()
                            ReportConstants.report(
                                "quick_login_page_pop_up_no"
                            )
                        }

                        override fun onRightClick(view: View?) {
                            super.onRightClick(view)
                            OneKeyLoginManager.getInstance().setCheckBoxValue(true)
                            ReportConstants.report(
                                "quick_login_page_pop_up_yes"
                            )
                            var shanyanOneKeyLogin: TextView?
                            getGenLoginAuthActivity()?.let {
                                if (it.isDestroyed || it.isFinishing)
                                    return@let
                                shanyanOneKeyLogin =
                                    it.findViewById(R.id.shanyan_view_bt_one_key_login)
                                shanyanOneKeyLogin!!.performClick()
                                dismiss()
                            }
                        }
                    })
                }
                .show()
        }
    }

    /**
     * Reports a bind success with the login page as the method. Both the SDK path and the visitor
     * path call it before routing.
     */
    private fun report() {
        ReportConstants.report(
            "bind_mobile_success",
            ReportConstants.createJSONObject(HashMap<String, String>().apply {
                put(
                    "improve_information_method", "登录页"
                )
            })
        )
    }

    /**
     * Default values; onCreate overwrites them from the intent extras.
     */
    private var from: String = "splash"
    private var source: String = "启动app"

    /**
     * createVisitorAccount may return null, which skips the whole chain. On success the user is
     * stored, reported and routed. An error is only logged, so the user stays where they are.
     */
    private fun createVisitorAccount() {
        mViewModel.createVisitorAccount()?.ioToMain()?.subscribe({
            XLog.i(
                TAG,
                it.userInfo.userId.toString()
            )
            createUserInfo(it.userInfo)
            report()
            reportPhoneInfoAndGohome()
        }, {
            XLog.i(TAG, "createVisitorAccount error ${it.stackTraceToString()}")
        }, {})?.addTo(compositeDisposable)
    }

    /**
     * Stores the user in AuthManager. userType 1 is also saved as the visitor. For any other type
     * whose id matches the stored visitor, the stored visitor is replaced with an empty UserInfo.
     * It then fixes appType to 2 and hostApi to the current base URL.
     */
    private fun createUserInfo(it: UserInfo) {
        GrowingIO.getInstance().setUserId(it?.userId)
        AuthManager.instance.userInfo = it

        if (it.userType == 1) {
            ConfigManager.instance.setVisitor(it)
        } else {
            if (it.userId == ConfigManager.instance.getVisitor()?.userId) {
                ConfigManager.instance.setVisitor(UserInfo())
            }
        }

        AppConfigManager.environment == 2
        BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "https://api.service.example")

        BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "https://api.service.example")
        AuthManager.instance.appType = 2
        AuthManager.instance.hostApi = BackendEnv.instance.apiUrl
        XLog.i(
            TAG, "login tv : " +
                    "appType : 2" +
                    "  host : https://api.service.example"
        )
    }

    /**
     * Receives the BindPhoneSuccess posted by reportAfterGohome and closes this activity.
     */
    @Subscribe
    fun bindSuccess(event: BindPhoneSuccess) {
        finish()
    }

    /**
     * Missing profile goes to the name page with isFirstLogin set. Identity 2 goes to the poem
     * home. Otherwise getCameraCompressPhoto picks the route, and values other than 0 and 1 start
     * no activity.
     */
    private fun goToHome() {
        XLog.i(TAG, "userInfo:" + AuthManager.instance.userInfo)
        // Closes the SDK auth page before any route is opened.
        OneKeyLoginManager.getInstance().finishAuthActivity()
        if (!AuthManager.instance.hasName(AuthManager.instance.userInfo)) {
            XLog.i(TAG, "用户资料未填写")
            Constants.isFirstLogin = true
            ARouter.getInstance()
                .build("/ui/EditNameActivity")
                .navigation(this)
        } else {
            XLog.i(TAG, "用户资料已填写")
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
    }

    /**
     * Builds the UI config only when none exists and passes the same config as both arguments. The
     * listeners hold this activity through WeakReference, so SDK-held listeners do not keep it
     * alive. Any exception during setup switches to manual binding.
     */
    private fun bindPhoneBySdk() {
        try {
            if (null == shanyanuiConfig)
                shanyanuiConfig = PoemLoginConfigBuilder().buildConfig(
                    MainApplication.instance.applicationContext,
                    BindClickListener(
                        WeakReference(this@LoginPoemTransferActivity)
                    )
                )

            OneKeyLoginManager.getInstance().setAuthThemeConfig(
                shanyanuiConfig,
                shanyanuiConfig
            )

            OneKeyLoginManager.getInstance().openLoginAuth(
                true,
                MyOpenLoginAuthListener(WeakReference(this)),
                MyOneKeyLoginListener(WeakReference(this))
            )

            OneKeyLoginManager.getInstance().setActionListener(MyActionListener(WeakReference(this)))
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.i(TAG, "初始化出现异常:" + e.message + "  --->走手动绑定")
            bindPhoneByManual()
        }
    }

    /**
     * The common fallback for every failure path. It closes the auth page, opens the manual
     * binding screen with the same from and source, and finishes, so callers need no further
     * cleanup.
     */
    private fun bindPhoneByManual() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        ARouter.getInstance().build("/login/PoemBindPhoneActivity")
            .withString("from",from)
            .withString("source", source)
            .navigation(this@LoginPoemTransferActivity)
        finish()
    }

    /**
     * A logged-in user goes straight to routing. Otherwise a stored visitor with a non-empty
     * userId is reused, and when there is none a new visitor account is created.
     */
    private fun visitorLogin() {
        if (AuthManager.instance.isLoggedIn()) {
            reportPhoneInfoAndGohome()
        } else {
            if (TextUtils.isEmpty(ConfigManager.instance.getVisitor().userId)) {
                createVisitorAccount()
            } else {
                createUserInfo(ConfigManager.instance.getVisitor())
                report()
                reportPhoneInfoAndGohome()
            }
        }
    }

    companion object {
        const val TAG = "LoginPoemTransferActivity"

        /**
         * Passed to PoemLoginConfigBuilder and used for the footer. onClick leads to manual
         * binding and onClickVisitor to visitor login. Each call does nothing once the activity
         * has been collected.
         */
        class BindClickListener(val context: WeakReference<LoginPoemTransferActivity>?) :
            View.OnClickListener {

            override fun onClick(v: View?) {
                ReportConstants.report(
                    "quick_login_page_click_other"
                )
                context?.get()?.bindPhoneByManual()
            }

            fun onClickVisitor() {
                ReportConstants.report(
                    "quick_login_page_skip"
                )
                context?.get()?.visitorLogin()
            }
        }

        /**
         * Type 3 always reports a login click. Only type 3 together with code 0 opens the consent
         * dialog.
         */
        class MyActionListener(val context: WeakReference<LoginPoemTransferActivity>?) :
            ActionListener {
            override fun ActionListner(type: Int, code: Int, message: String?) {
                XLog.i(TAG, "type $type  code : $code   message $message")
                if (type == 3) {
                    ReportConstants.report("quick_login_page_click_login")
                }
                if (type == 3 && code == 0) {
                    context?.get()?.showAgreeNoticeDialog()
                }
            }
        }

        /**
         * Code 1000 is the only status that keeps the SDK flow. Any other code, or an exception,
         * switches to manual binding. Nothing happens once the activity has been collected.
         */
        class MyOpenLoginAuthListener(private val weak: WeakReference<LoginPoemTransferActivity>?) :
            OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                val activity = weak?.get() ?: return
                try {
                    XLog.i(TAG, "OpenLoginAuthListener code:$code result:$result")
                    if (code != 1000) {
                        XLog.i(TAG, "授权页拉起失败 code:" + code + "  -->走手动绑定")
                        activity.bindPhoneByManual()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    XLog.i(TAG, "OpenLoginAuthListener出现异常:" + e.message + "  -->走手动绑定")
                    activity.bindPhoneByManual()
                }
            }
        }

        /**
         * Code 1000 leads to a token exchange. The server code "0" takes the success path. Any
         * other server code, a request error, a non-1000 SDK code or an exception switches to
         * manual binding.
         */
        class MyOneKeyLoginListener(private val weak: WeakReference<LoginPoemTransferActivity>?) :
            OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                if (weak == null) return
                val activity = weak.get() ?: return
                try {
                    XLog.i(TAG, "OneKeyLoginListener code:$code")
                    if (code == 1000) {
                        // Gson returns null for a null result, and reading token on it then
                        // throws. The catch below turns that into manual binding.
                        val loginToken = Gson().fromJson(result, LoginToken::class.java)
                        XLog.i(TAG, "获取token成功")
                        val subscription: Disposable? =
                            activity.mViewModel.loginByBindPhoneSdk(loginToken.token)
                                .ioToMain()
                                .subscribe({
                                    when (it.code) {
                                        "0" -> {
                                            GrowingIO.getInstance().setUserId(it.data?.userInfo?.userId)
                                            // The visitor rule matches createUserInfo. When the
                                            // stored visitor registers, tourist_register_success
                                            // is reported with the same source mapping as the
                                            // page-view event.
                                            if (it.data?.userInfo?.userType == 1) {
                                                ConfigManager.instance.setVisitor(it.data?.userInfo
                                                        ?: let { UserInfo() })
                                            } else {
                                                if (it.data?.userInfo?.userId == ConfigManager.instance.getVisitor()?.userId) {
                                                    ConfigManager.instance.setVisitor(UserInfo())
                                                    val map = HashMap<String, String>()
                                                    map["source"] = when (activity.from) {
                                                        "setting" -> activity.source
                                                        "pay" -> "商品详情页"
                                                        else -> "启动app"
                                                    }

                                                    val params =
                                                        ReportConstants.createJSONObject(map)
                                                    ReportConstants.report(
                                                        "tourist_register_success",
                                                        params
                                                    )
                                                }
                                            }
                                            XLog.i(TAG, "sdk绑定成功")
                                            // A missing appType defaults to 2 and a missing apiUrl
                                            // to the base URL. In environment 2 with appType 1 the
                                            // beta host replaces the server's URL. Example:
                                            // environment 2 and appType 1 gives the beta host,
                                            // while environment 1 uses apiUrl.
                                            val appType = it.data?.appType ?: 2
                                            val apiUrl = it.data?.apiUrl ?: System.getProperty("maodou.apiUrl", "https://api.service.example")
                                            if (AppConfigManager.environment == 2 && appType == 1) {
                                                BackendEnv.instance.apiUrl = "https://beta.service.example"
                                            } else {
                                                BackendEnv.instance.apiUrl = apiUrl
                                            }
                                            // Both clients are reset after the URL change, so
                                            // later requests go to the chosen host.
                                            RetrofitClient.instance.reset()
                                            RepoManager.instance.reset()

                                            // Reads the reference again, because the activity may
                                            // be gone when the response arrives; the calls are
                                            // then skipped.
                                            weak.get()?.report()
                                            AuthManager.instance.appType = appType
                                            AuthManager.instance.hostApi = BackendEnv.instance.apiUrl
                                            // A missing showLevel becomes 0, and a missing user
                                            // becomes an empty UserInfo.
                                            AuthManager.instance.isShowLevel = it.data?.showLevel?.run { this } ?: 0
                                            AuthManager.instance.userInfo = it.data?.userInfo?.run { this }
                                                    ?: let { UserInfo() }
                                            weak.get()?.reportPhoneInfoAndGohome()
                                        }
                                        else -> {
                                            XLog.i(TAG, "接口code 不是0  -->走手动绑定")
                                            weak.get()?.bindPhoneByManual()
                                        }
                                    }
                                }, {
                                    XLog.i(TAG, "接口报错:" + it.message + "  -->走手动绑定")
                                    weak.get()?.bindPhoneByManual()
                                })
                        if (subscription != null) {
                            // Ties the request to the activity's compositeDisposable.
                            subscription.addTo(weak.get()!!.compositeDisposable)
                        }
                    } else {
                        XLog.i(TAG, "获取token失败 result:$result -->走手动绑定")
                        weak.get()?.bindPhoneByManual()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    XLog.i(TAG, "OneKeyLoginListener出现异常:" + e.message + "  -->走手动绑定")
                    weak.get()?.bindPhoneByManual()
                }
            }
        }
    }
}
