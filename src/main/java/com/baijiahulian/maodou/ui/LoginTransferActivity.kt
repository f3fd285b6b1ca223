/*
 * Runs a phone-binding step that first tries the ShanYan SDK's one-key authorization page and
 * otherwise hands off to BindPhoneActivity. onCreate registers for EventBus and for app-wide
 * activity lifecycle callbacks, optionally reports phone info, then calls bindPhoneBySdk, which
 * opens the SDK page with listeners that hold this activity only weakly. The lifecycle callbacks
 * spot the SDK's page (GenLoginAuthActivity or ShanYanOneKeyActivity), keep a reference to it, cap
 * the density and on each resume run manualDraw to restyle its views. A token from the SDK goes to
 * the view model's bindPhoneBySdk; code "0" reports, stores the mobile, routes home, posts
 * BindPhoneSuccess and finishes, while the failure paths in this class end in bindPhoneByManual.
 * onDestroy undoes the registrations and clears the handler and SDK config.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.BindPhoneVo
import com.baijiahulian.maodou.data.vo.LoginToken
import com.baijiahulian.maodou.login.BindPhoneActivity
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.utils.BindPhoneConfigBuilder
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.cmic.gen.sdk.view.GenLoginAuthActivity
import com.google.gson.Gson
import com.thejuki.kformmaster.extensions.ViewExtensionsKt
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_login_transfer.*
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class LoginTransferActivity : BaseMvvmActivity<LoginViewModel>() {

    /**
     * Built on the first bindPhoneBySdk call and reused afterwards; onDestroy sets the view of
     * each custom view in it to null, then drops the config itself.
     */
    private var shanyanuiConfig: ShanYanUIConfig? = null
    /**
     * Set in onActivityStarted to the SDK authorization activity; manualDraw reads it and does
     * nothing if it is null, destroyed or finishing.
     */
    var GenLoginAuthActivity: Activity? = null
    /**
     * This activity's display density as read in onCreate, before the SDK page starts; it is the
     * ceiling applied in onActivityStarted and the value written back in manualDraw.
     */
    private var originDensity = 0.0f

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    companion object {
        const val TAG = "LoginTransferActivity"

        // Click listener handed to BindPhoneConfigBuilder for the SDK page; through the weak
        // reference it does nothing once the activity has been collected, otherwise it switches to
        // manual binding.
        internal class BindClickListener(val context: WeakReference<LoginTransferActivity>?) :
            android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                if (context?.get() == null) return
                context.get()?.bindPhoneByManual()
            }
        }

        internal class MyOpenLoginAuthListener(private val weak: WeakReference<LoginTransferActivity>?) :
            OpenLoginAuthListener {
            /**
             * Receives the result of opening the authorization page: any code other than 1000, or
             * an exception thrown while handling it, leads to manual binding, and on 1000 this
             * method does nothing more.
             */
            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                if (weak == null) return
                // From here the activity is held strongly only for the rest of this call.
                val activity = weak.get() ?: return
                try {
                    XLog.instance.debug(
                        "LoginTransferActivity",
                        "OpenLoginAuthListener code:$code result:$result"
                    )
                    // 1000 表示授权页拉起成功
                    if (code != 1000) {
                        XLog.instance.debug(
                            "LoginTransferActivity",
                            "授权页拉起失败 code:${code}  -->走手动绑定"
                        )
                        activity.bindPhoneByManual()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    XLog.instance.debug(
                        "LoginTransferActivity",
                        "OpenLoginAuthListener出现异常:" + e.message + "  -->走手动绑定"
                    )
                    activity.bindPhoneByManual()
                }
            }
        }

        internal class MyOneKeyLoginListener(private val weak: WeakReference<LoginTransferActivity>?) :
            OneKeyLoginListener {
            /**
             * Code 1000 means a token is in result; it is parsed and sent to
             * mViewModel.bindPhoneBySdk, and any other code goes straight to manual binding.
             */
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                if (weak == null) return
                val activity = weak.get() ?: return
                try {
                    XLog.instance.debug("LoginTransferActivity", "OneKeyLoginListener code:$code")
                    if (code == 1000) {
                        // A malformed result makes Gson throw, and a null result yields a null
                        // token so token.token throws; both end in the catch block's manual
                        // fallback.
                        val token = Gson().fromJson(
                            result,
                            LoginToken::class.java
                        )
                        XLog.instance.debug("LoginTransferActivity", "获取token成功")
                        // The callbacks read weak.get() again instead of using the captured
                        // activity, so each step is skipped if the activity is gone when the
                        // response arrives.
                        val disposable =
                            activity.mViewModel.bindPhoneBySdk(token.token).ioToMain().subscribe({
                                // For U0009, the toast is shown only when msg is non-empty; the
                                // manual fallback happens either way.
                                if (it.code == "U0009") {
                                    if (!TextUtils.isEmpty(it.msg)) {
                                        showToastOnTop(it.msg)
                                    }
                                    weak.get()?.bindPhoneByManual()
                                    return@subscribe
                                }
                                // Success order: report the event, store the mobile on the user
                                // info, route onward, post BindPhoneSuccess (this class's
                                // bindSuccess also finishes on it), then finish.
                                if (it.code == "0") {
                                    val model = it.data as BindPhoneVo
                                    weak.get()?.report()
                                    XLog.instance.debug("LoginTransferActivity", "手机号:${model.mobile}")
                                    AuthManager.instance.userInfo?.phone = model.mobile
                                    weak.get()?.goToHome()
                                    EventBus.getDefault().post(BindPhoneSuccess())
                                    //关闭当前
                                    weak.get()?.finish()
                                    return@subscribe
                                }
                                XLog.instance.debug(
                                    "LoginTransferActivity",
                                    "接口code 不是0  -->走手动绑定"
                                )
                                // Any code other than "U0009" or "0" falls through to manual
                                // binding.
                                weak.get()?.bindPhoneByManual()
                            }, {
                                XLog.instance.debug(
                                    "LoginTransferActivity",
                                    "接口报错:" + it.message + "  -->走手动绑定"
                                )
                                weak.get()?.bindPhoneByManual()
                            })
                        // The subscription is added to the activity's compositeDisposable.
                        disposable?.addTo(weak.get()!!.compositeDisposable)
                    } else {
                        XLog.instance.debug(
                            "LoginTransferActivity",
                            "获取token失败 result:$result -->走手动绑定"
                        )
                        weak.get()?.bindPhoneByManual()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    XLog.instance.debug(
                        "LoginTransferActivity",
                        "OneKeyLoginListener出现异常:" + e.message + "  -->走手动绑定"
                    )
                    weak.get()?.bindPhoneByManual()
                }
            }
        }
    }

    override fun getLayout() = R.layout.activity_login_transfer

    /**
     * 显示隐藏加载框
     */
    private fun showLoadingView(isShow: Boolean) {
        // The animation is reloaded from the assets "images" folder and "lottie_loading.json" on
        // every show; onResume shows it and onPause hides it, so the loading layer is up only
        // while this activity is resumed.
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }

    }

    /**
     * Order: EventBus and lifecycle callbacks are registered before bindPhoneBySdk opens the SDK
     * page, so the page's creation, start and resume are all seen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        XLog.instance.debug("LoginTransferActivity", "onCreate:")
        // Read before any SDK page has started, giving the baseline density used later.
        originDensity = resources.displayMetrics.density
        XLog.instance.debug("LoginTransferActivity", "originDensity:$originDensity")
        // Registered on the application because the SDK page is a separate activity; unregistered
        // in onDestroy.
        MainApplication.instance.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // Defaults to false when the extra is missing; bindPhoneByManual reads the same extra
        // again and forwards it.
        val isFirst = intent.getBooleanExtra("is_first", false)
        XLog.instance.debug("LoginTransferActivity", "is first login $isFirst")
        if (isFirst && DeviceUtils.needReport()) {
            reportPhoneInfo()
        }

        // Starts the SDK flow at once; this activity shows only the loading layer of its own.
        bindPhoneBySdk()
    }

    /**
     * Created while the activity is constructed on the main thread, so posts run on the main
     * looper; onDestroy clears its messages and sets it to null, after which manualDraw posts
     * nothing.
     */
    private var handler: Handler? = Handler()

    /**
     * Receives callbacks for every activity in the app; only the two SDK page classes are acted
     * on.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            XLog.instance.debug("LoginTransferActivity", "onActivityResumed:$activity")

            // Reports the browse event once each time an SDK page is created.
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                //显示
                ReportConstants.report("browse_login_bind_mobile")
            }
        }

        override fun onActivityStarted(activity: Activity) {
            XLog.instance.debug("LoginTransferActivity", "onActivityStarted:$activity")
            // Keeps the page for manualDraw and caps this activity's resources density at the
            // original value; e.g. original 2.0 and current 2.75 sets 2.0, while a current 1.5 is
            // left unchanged.
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                GenLoginAuthActivity = activity
                XLog.instance.debug(
                    "LoginTransferActivity",
                    "GenLoginAuthActivity Started:${resources.displayMetrics.density}"
                )
                // 授权页不使用比原始值更大的密度
                if (originDensity < resources.displayMetrics.density) {
                    resources.displayMetrics.density = originDensity
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            XLog.instance.debug("LoginTransferActivity", "onActivityResumed:$activity")
            // Runs on every resume of the SDK page, so the restyling is applied again each time
            // the page comes back to the front.
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                manualDraw()
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    /**
     * Result and errors are ignored through empty consumers; a null phone info sends nothing.
     */
    private fun reportPhoneInfo() {
        XLog.instance.debug("LoginTransferActivity", "phoneInfo : ${SplashActivity.getPhoneInfo()}")
        val phoneInfo = SplashActivity.getPhoneInfo()
        if (phoneInfo != null) {
            mViewModel.reportPhoneInfo(phoneInfo).ioToMain()
                .subscribe({}, {}, {})
                .addTo(compositeDisposable)
        }
    }

    override fun onResume() {
        super.onResume()
        showLoadingView(true)
    }

    override fun onPause() {
        super.onPause()
        showLoadingView(false)
    }

    /**
     * While registered, any BindPhoneSuccess posted through the default EventBus finishes this
     * activity.
     */
    @Subscribe
    fun bindSuccess(event: BindPhoneSuccess) {
        finish()
    }

    /**
     * The work is posted to the handler so it runs after the current lifecycle callback returns;
     * the density reset happens before the null and destroyed check and so runs even when no page
     * is restyled.
     */
    private fun manualDraw() {
        XLog.instance.debug("LoginTransferActivity", "manualDraw")
        handler?.post {
            //设置
            resources.displayMetrics.density = originDensity

            //授权页
            val tel = GenLoginAuthActivity

            // The SDK page can close between posting and running, so it is checked here.
            if (tel == null || tel.isDestroyed || tel.isFinishing) return@post

            //---------------------------------适配
            val titleTV = tel.findViewById<TextView>(R.id.bindTitleTextView)
            // Views are looked up by id inside the SDK page's hierarchy; the ones used with ?. are
            // skipped when absent.
            val imageView = tel.findViewById<ImageView>(R.id.phoneIconImageView)
            val bottomTv = tel.findViewById<TextView>(R.id.otherBindTextView)
            val bottomCl = tel.findViewById<ConstraintLayout>(R.id.bottomConstraintLayout)
            val transParent = tel.findViewById<View>(R.id.transparentView)
            val overLay = tel.findViewById<View>(R.id.overLay)
            val getCodeTv = tel.findViewById<TextView>(R.id.shanyan_view_tv_per_code)
            val oneKeyBindBtn = tel.findViewById<TextView>(R.id.shanyan_view_bt_one_key_login)
            val privacy = tel.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_checkbox_rootlayout)
            val privacyCheckBox = tel.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox)

            //隐私 动态调整
            ViewExtensionsKt.setMargins(
                tel.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_include),
                0, 0, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 5f)
            )
            // Title becomes 25sp with a 45dp top margin.
            titleTV?.run {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
                text = "绑定手机号"
                ViewExtensionsKt.setMargins(this, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 45f), 0, 0)
            }

            // Icon is resized to 67dp by 67dp with a 93dp top margin.
            imageView?.run {
                setImageResource(R.drawable.phone_icon)
                val iconLP = layoutParams
                iconLP?.width = AutoSizeUtils.dp2px(this@LoginTransferActivity, 67f)
                iconLP?.height = AutoSizeUtils.dp2px(this@LoginTransferActivity, 67f)
                setLayoutParams(iconLP)
                ViewExtensionsKt.setMargins(this, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 93f), 0, 0)
            }

            //蒙层

            val transParentLP = transParent?.layoutParams
            // The transparent view is fixed at 75dp tall.
            transParentLP?.height = AutoSizeUtils.dp2px(this@LoginTransferActivity, 75f)
            transParent?.setLayoutParams(transParentLP)

            //取验证码button
            val getCodeBtnLP = getCodeTv?.layoutParams
            // Alignment changes need RelativeLayout params; addRule with 0 clears a rule, so the
            // button is pinned to the top instead of the bottom, then placed 185dp down and made
            // 40dp tall.
            val relativeLayoutParams = getCodeBtnLP as? RelativeLayout.LayoutParams
            ViewExtensionsKt.setMargins(getCodeTv, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 185f), 0, 0)
            getCodeTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            relativeLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            relativeLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
            relativeLayoutParams?.height = AutoSizeUtils.dp2px(this@LoginTransferActivity, 40f)
            getCodeTv?.setLayoutParams(relativeLayoutParams)

            //一键绑定button
            val oneKeyBindBtnLP = oneKeyBindBtn?.layoutParams
            // Pinned to the top with its BELOW rule cleared and wrap-content width; its 230dp top
            // margin is 5dp past the get-code button's 185dp margin plus 40dp height.
            val oneKeyBindBtnRL = oneKeyBindBtnLP as? RelativeLayout.LayoutParams
            oneKeyBindBtnRL?.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            oneKeyBindBtnRL?.addRule(RelativeLayout.BELOW, 0)
            oneKeyBindBtnRL?.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            oneKeyBindBtn?.setLayoutParams(oneKeyBindBtnRL)

            oneKeyBindBtn.setPadding(
                AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f),
                AutoSizeUtils.dp2px(this@LoginTransferActivity, 5f),
                AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f),
                AutoSizeUtils.dp2px(this@LoginTransferActivity, 5f)
            )
            ViewExtensionsKt.setMargins(oneKeyBindBtn, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 230f), 0, 0)

            //其他绑定方式
            bottomCl?.post {
                if (tel == null || tel.isDestroyed || tel.isFinishing) return@post

                bottomTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

                val bottomLP = bottomTv?.layoutParams
                XLog.instance.debug(
                    "LoginTransferActivity",
                    "btnLP?.width:" + oneKeyBindBtn?.width + " btnLP?.height:" + oneKeyBindBtn?.height
                )
                // Copies the button's pixel size, e.g. a 300 by 90 px button gives a 300 by 90 px
                // text; a missing button gives 0.
                bottomLP?.width = oneKeyBindBtn?.width ?: 0
                bottomLP?.height = oneKeyBindBtn?.height ?: 0
                bottomTv?.layoutParams = bottomLP
                bottomTv?.setPadding(
                    AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f),
                    AutoSizeUtils.dp2px(this@LoginTransferActivity, 5f),
                    AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f),
                    AutoSizeUtils.dp2px(this@LoginTransferActivity, 5f)
                )

                bottomCl?.let {
                    ViewExtensionsKt.setMargins(it, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 16f), 0, 0)
                }
            }

            //checkbox
            val layoutParams = privacyCheckBox.layoutParams
            layoutParams.width = AutoSizeUtils.dp2px(this@LoginTransferActivity, 18f)
            layoutParams.height = AutoSizeUtils.dp2px(this@LoginTransferActivity, 18f)
            privacyCheckBox.layoutParams = layoutParams
            ViewExtensionsKt.setMargins(privacyCheckBox, 0, AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f), 0, 0)
            privacy.setPadding(
                AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f),
                0,
                AutoSizeUtils.dp2px(this@LoginTransferActivity, 10f),
                0
            )

            // The overlay is hidden only after all the changes above have been applied.
            overLay?.visibility = View.GONE
            XLog.instance.debug("LoginTransferActivity", "xx originDensity  $originDensity")
        }
    }

    override fun onStop() {
        super.onStop()
        XLog.instance.debug("LoginTransferActivity", "onStop")

    }

    /**
     * Teardown: clears the SDK cache, detaches custom views from the config, closes any SDK page,
     * unregisters the lifecycle callbacks and EventBus, and drops pending handler work so a queued
     * manualDraw does not run.
     */
    override fun onDestroy() {
        super.onDestroy()
        OneKeyLoginManager.getInstance().clearScripCache(this)
        shanyanuiConfig?.getCustomViews()?.forEach { view ->
            view.view = null
        }
        shanyanuiConfig = null
        OneKeyLoginManager.getInstance().finishAuthActivity()
        MainApplication.instance.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        EventBus.getDefault().unregister(this)
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Sends the bind_mobile_success event with the improve_information_method parameter.
     */
    private fun report() {
        val map = HashMap<String, String>()
        map["improve_information_method"] = "登录页"
        ReportConstants.report("bind_mobile_success", ReportConstants.buildParams(map))
    }

    /**
     * Closes the SDK page, then routes: no name on the user info goes to SelectLevelActivity;
     * appType 2 goes to HomePoemActivity; otherwise home type 0 goes to /home/main and 1 goes to
     * /ui/picturehome with is_from 1, and any other home type navigates nowhere.
     */
    private fun goToHome() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        val isUserInfoComplete = AuthManager.instance.hasName(AuthManager.instance.userInfo)
        if (!isUserInfoComplete) {
            XLog.instance.debug("LoginTransferActivity", "用户资料未填写")
            ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
        } else {
            XLog.instance.debug("LoginTransferActivity", "用户资料已填写")
            if (AuthManager.instance.appType == 2) {
                //主页
                ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
            } else {
                if (ConfigManager.instance.getHomeType() == 0) {
                    //主页
                    ARouter.getInstance().build("/home/main").navigation(this)
                } else if (ConfigManager.instance.getHomeType() == 1) {
                    ARouter.getInstance()
                        .build("/ui/picturehome").withInt("is_from", 1).navigation(this)
                }
            }
        }
    }

    /**
     * The same config object is passed for both theme arguments; any exception while building the
     * config or opening the page switches to manual binding.
     */
    private fun bindPhoneBySdk() {
        try {
            //设置授权界面的样式
            val config = shanyanuiConfig
                ?: BindPhoneConfigBuilder().buildConfig(this, BindClickListener(WeakReference(this)))
                    .also { shanyanuiConfig = it }

            OneKeyLoginManager.getInstance().setAuthThemeConfig(config, config)
            OneKeyLoginManager.getInstance().openLoginAuth(
                true, MyOpenLoginAuthListener(WeakReference(this)),
                MyOneKeyLoginListener(WeakReference(this))
            )
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.instance.debug(
                "LoginTransferActivity",
                "初始化出现异常:" + e.message + "  --->走手动绑定"
            )
            bindPhoneByManual()
        }
    }

    /**
     * Closes the SDK page, opens BindPhoneActivity with the same is_first value this activity
     * received, and finishes this activity.
     */
    private fun bindPhoneByManual() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        val isFirst = intent.getBooleanExtra("is_first", false)
        startActivity(BindPhoneActivity.getIntent(this, isFirst))
        finish()
    }

}
