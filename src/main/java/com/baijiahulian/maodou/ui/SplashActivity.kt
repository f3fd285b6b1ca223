/*
 * Runs the launch screen. Nothing starts until the privacy protocol is accepted; after that it
 * plays a bundled splash video and, at the same time, requests the audit switch and an optional
 * splash ad. The player listener sets playLaunchTaskIsFinished and the audit callback sets
 * checkAuditSwitchTaskIsFinished, and whichever of the two finishes second calls checkSplashAD.
 * checkSplashAD either shows the ad dialog or goes straight to goAfter, which picks the next
 * screen through ARouter from login state, phone binding and home type, then encrypts and sends
 * the collected device info. Route, route params, phone info and the ad jump model live in
 * companion fields that outlive the activity and are read by other screens.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.AppStatus
import com.ixtavan.audio.ReportConstants as EventTracker
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.config.AuditConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CircleRulesRequest
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.utils.XLog as LogUtils
import com.ixtavan.ei.common.utils.StartupHelper
import com.ixtavan.ei.config.ConfigManager as AppConfig
import com.ixtavan.ei.user.AuthManager as UserManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.ExposureLogger
import com.baijiahulian.maodou.data.repo.AuditRepo
import com.baijiahulian.maodou.data.repository.RepoManager
import com.baijiahulian.maodou.data.vo.AuditData
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import com.baijiahulian.maodou.ui.RadioServiceActionEvent as RadioEvent
import com.baijiahulian.maodou.utils.AesCipherUtils as AESCipher
import com.baijiahulian.maodou.utils.InitManager
import com.baijiahulian.maodou.utils.CourseUtils
import com.baijiahulian.maodou.utils.DemoHelper
import com.baijiahulian.maodou.utils.RouteDistributor
import com.baijiahulian.maodou.utils.SplashUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SplashActivity : BaseActivity() {

    private var player: SimpleExoPlayer? = null
    /**
     * Set to true in onRestart and cleared at the end of onResume, so onResume restarts the video
     * only when the screen is coming back from a stop.
     */
    private var mUserPause = false
    /**
     * Becomes true once the video reaches STATE_ENDED; onStop checks it so that only an unfinished
     * video gets paused.
     */
    private var mPlayFinished = false
    private var firstPublishImg: ImageView? = null //图片


    /**
     * Holds the Rx subscriptions. It is created in onCreate and disposed in onDestroy; methods
     * that subscribe return early while it is null.
     */
    private var mDisposable: CompositeDisposable? = null

    /**
     * 检查开关是否完成
     */
    private var checkAuditSwitchTaskIsFinished = false
    /**
     * 视频结束任务是否完成
     */
    private var playLaunchTaskIsFinished = false
    /**
     * 弹出开屏广告时，网络错误是否需要展示网络异常的页面
     */
    private var shouldShowNetworkError = false

    /**
     * The privacy protocol dialog, kept so onResume can show it again while the protocol is still
     * unaccepted.
     */
    private var dialogFragment: BaseDialogFragment<BaseViewModel>? = null

    private var handler: Handler? = null
    private var callback: DemoHelper.AppIdsUpdater? = null
    private var deviceUtil: DemoHelper? = null
    /**
     * Starts at 0 and is set to 1 by checkSplashADWithLoginState. For the two listed channels,
     * goAfter branches on this value.
     */
    private var loginState = 0
    /**
     * Filled from the splash ad response. While it is null, checkSplashAD skips the ad and calls
     * goAfter directly, so a response that arrives after checkSplashAD has run is never shown.
     */
    private var commonRouteDialogBean: CommonRouteDialogBean? = null
    /**
     * Kept in a field so reshowPrivateDialog can attach the same dismiss handling to a newly
     * created dialog.
     */
    var privateDialogDismissListener: DialogFragmentDismissListener? =
        null

    private var needReportPhoneInfo = false

    /**
     * reportActivate sends the report only while this is true; otherwise it finishes the activity.
     */
    private var canEnterHome = true

    /**
     * JSON of device identifiers. collectDeviceInfo replaces it, MaodouDemoHelper adds the oaid,
     * and reportActivate serializes it for encryption.
     */
    private var info = JSONObject()

    override fun getLayout(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 首次进入时记录 density
        if (BaseActivity.originDensity == 0.0f) {
            // The first density seen is stored in the static BaseActivity field, so
            // reshowPrivateDialog can later write it back if the system density grows.
            BaseActivity.originDensity = resources.displayMetrics.density
        } else if (BaseActivity.originDensity < resources.displayMetrics.density) {
            BaseActivity.originDensity = if (BaseActivity.originDensity > resources.displayMetrics.density) resources.displayMetrics.density else BaseActivity.originDensity
        }


        super.onCreate(savedInstanceState)
        // A second, non-root instance started from the launcher with ACTION_MAIN finishes at once,
        // so the task that is already running is resumed instead of the splash flow starting
        // again.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        handler = Handler()
        mDisposable = CompositeDisposable()
        // Until the protocol is accepted, no video, requests or navigation start. The dialog's
        // dismiss listener then decides whether to finish, reset the flow, or start the splash.
        if (!AppConfig.instance.getPrivateProtocol()) {
            dialogFragment = PrivateProtocolDialogFragment() as BaseDialogFragment<BaseViewModel>
            (dialogFragment as PrivateProtocolDialogFragment).show(
                supportFragmentManager,
                "PrivateProtocolDialogFragment"
            )
            privateDialogDismissListener = object : DialogFragmentDismissListener {
                override fun onDismiss(type: Int, dialog: DialogInterface) {
                    if (!AppConfig.instance.getPrivateProtocol()) { // 不同意, 直接finish
                        finish()
                    } else if (SplashUtils.shouldResetLaunch()) {
                        // Does the same as the accepted branch and also sets canEnterHome back to
                        // true, so reportActivate will report instead of finishing.
                        resetLaunchFlow()
                    } else { // 同意，进入Splash, 播放动画，请求开屏广告
                        initSplash()
                        fetchPhoneInfo()

                    }
                }

            }
            dialogFragment?.setOnDismissListener(privateDialogDismissListener)
        } else {
            initSplash()
            fetchPhoneInfo()

        }
        // Posted on the default EventBus on every onCreate that gets past the task-root check,
        // whether or not the protocol was accepted.
        EventBus.getDefault().post(RadioEvent(2))


        AppStatus.setState(AppStatus.getState())

    }

    private fun resetLaunchFlow() {
        initSplash()
        fetchPhoneInfo()
        canEnterHome = true
    }

    /**
     * 获取oaid的流程
     * */
    private fun fetchPhoneInfo() {
        // The Observable body never emits, so the empty subscriber receives nothing.
        // collectDeviceInfo runs on the IO scheduler only for its side effects on info and
        // callback.
        val disposable = mDisposable ?: return
        val create = Observable.create<Nothing> { collectDeviceInfo() }
        val subscription = create.ioToMain().subscribe { }
        subscription.addTo(disposable)
    }

    private fun initPlayer() {
        // Playback does not start here. prepare only buffers the media, and initSplash later calls
        // setPlayWhenReady(true).
        player = SimpleExoPlayer.Builder(applicationContext).build()

        val playerView = splashPlayView
        playerView.player = player

        val rawResourceDataSource = RawResourceDataSource(applicationContext)
        // Picks the tablet or the phone raw video, depending on DeviceUtils.isTablet.
        val uri = RawResourceDataSource.buildRawResourceUri(if (com.blankj.utilcode.util.DeviceUtils.isTablet()) R.raw.spalsh_pad else R.raw.splash)
        val dataSpec = DataSpec(uri)
        try {
            // The raw data source is opened only so its uri is filled in, and that uri is what the
            // progressive media source is built from.
            rawResourceDataSource.open(dataSpec)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            applicationContext,
            Util.getUserAgent(applicationContext, resources.getString(R.string.app_name))
        )
        val mediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(rawResourceDataSource.uri!!)

        player?.prepare(mediaSource)

    }


    private fun initListener() {
        // Must run after initPlayer, because player is null before then and the listener would
        // silently not be attached.
        player?.addListener(listener)
    }

    private val splashADDismissListener = object : DialogFragmentDismissListener {
        // Type 1 simply goes on. Any other type marks the ad bean as clicked and stores it as the
        // companion jump model, and goAfter then distributes it after navigating.
        override fun onDismiss(type: Int, dialog: DialogInterface) {
            if (type == 1) {
                goAfter()
            } else {
                commonRouteDialogBean?.isClicked = true
                setSplashAdJumpModel(commonRouteDialogBean as CommonRouteDialogBean)
                goAfter()
            }
        }
    }

    /**
     * Called only after both the video and the audit request have finished, or from
     * requestPermission. The MMKV time stamp written here is what requestSplashAD uses to limit
     * ads to one per 24 hours.
     */
    private fun checkSplashAD() { // 播放开屏广告
        LogUtils.instance.i("SplashActivity", "checkSplashAD $commonRouteDialogBean")

        if (commonRouteDialogBean != null) {
            // showFrom is set to 2 on the bean before it is passed to the ad dialog as the
            // "can_buy_bean" argument.
            commonRouteDialogBean?.showFrom = 2
            val fragment = ARouter.getInstance().build("/dialog/SplashADDialog")
                .withSerializable("can_buy_bean", commonRouteDialogBean)
                .withString("fromActivity", this.javaClass.simpleName)
                .navigation(this) as BaseDialogFragment<BaseViewModel>
            fragment.setOnDismissListener(splashADDismissListener)
            fragment.show(
                supportFragmentManager,
                "splashad"
            )
            MMKV.defaultMMKV().encode(
                "splash_ad_show_time",
                System.currentTimeMillis()
            )

        } else {
            goAfter()
        }

    }

    private val listener = object :
        Player.EventListener {
        // The listener removes itself on STATE_ENDED, so the launch decision is taken only once
        // even if the player reports the ended state again.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                player?.removeListener(this)
                mPlayFinished = true
                playLaunchTaskIsFinished = true
                //点击权限之后，需要等待检查开关的接口返回之后才能进行下一步
                if (!checkAuditSwitchTaskIsFinished) {
                    // Shows a loading state while the audit request is still pending;
                    // checkSplashAuditAfter later hides it and calls checkSplashAD itself.
                    mStatusLayoutManager!!.showLoading()
                } else {
                    if (shouldShowNetworkError) {
                        mStatusLayoutManager?.showNetworkError()
                        reportNetworkErrorPage()
                    } else {
                        checkSplashAD()
                    }
                }

            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // A playback error counts as a finished video, so a broken video does not block the
            // launch; the flow goes on exactly as if the video had ended.
            playLaunchTaskIsFinished = true
            if (checkAuditSwitchTaskIsFinished) {
                checkSplashAD()
            } else {
                mStatusLayoutManager!!.showLoading()
            }
        }
    }


    private fun initSplash() {
        initPlayer()
        initListener()
        // Copies jumpRoute and every query parameter of the launch URI into the companion fields.
        // For example, a query of jumpRoute=abc&id=7 gives route "abc" and routeParams {jumpRoute:
        // "abc", id: "7"}.
        route = intent.data?.getQueryParameter("jumpRoute") ?: ""
        intent.data?.let {
            it.queryParameterNames?.forEach { key: String ->
                routeParams[key] = intent.data?.getQueryParameter(key) ?: ""
            }
        }
        // Runs the app initialisation here when MainApplication has not done it yet, before any
        // request is made.
        if (!MainApplication.initialized) {
            InitManager.app.init(MainApplication.instance as Application)
        }
        markInitLianyun()
        // The ad request and the audit request both run while the video plays; their results meet
        // in checkSplashAD through the two task flags.
        requestSplashAD()
        player?.setPlayWhenReady(true)
        // Despite its name, this call requests the audit info; its result drives
        // checkAuditSwitchTaskIsFinished.
        sendPhoneInfoForBaidu("")
        reportDeviceSn()
        StartupHelper.onSplashStart()
    }


    private fun requestSplashAD() {
        // Reads the time the last ad was shown, defaulting to 0 when the key is absent, so the
        // first launch always passes the check.
        val decodeLong = MMKV.defaultMMKV().decodeLong(
            "splash_ad_show_time", 0
        )
        // 86400000 ms is 24 hours. For example, an ad shown 3 hours ago gives 10800000 < 86400000,
        // so the method returns and commonRouteDialogBean stays null.
        if (System.currentTimeMillis() - decodeLong < 86400000L) {
            LogUtils.instance.i(
                "SplashActivity",
                "ad time is not out of SPLASH_AD_SHOW_DIVIDER 86400000. it's : $decodeLong"
            )
            return
        }
        val deviceId = WalleChannelReader.getChannel(MainApplication.instance) ?: ""

        // The empty CoroutineExceptionHandler swallows failures from the coroutine, and the empty
        // Rx error handler swallows request errors, so a failed ad request only means no ad.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->

        }) {
            val instanceLazy = AuditRepo.instance
            instanceLazy.requestSplashAD(
                deviceId,
                52720, UserManager.instance.userInfo?.userId ?: "", "android"
            ).ioToMain().subscribe({
                commonRouteDialogBean =
                    if (UserManager.instance.userInfo?.userId?.isEmpty() != false) {
                        it.guestAd
                    } else {
                        it.userAd
                    }

            }, {

            }, {

            })

        }
    }

    private fun markInitLianyun() {
        // onNetworkRetry checks this companion flag before it runs requestPermission again.
        hasInitLianyun = true
    }

    /**
     * 跳转登录引导页
     * */
    private fun goToLoginTransfer(isNormalLogin: Boolean) {
        // isLoginLead comes from the audit response applied in checkSplashAuditAfter, so this
        // choice depends on that request having finished.
        if (AuditConfig.isLoginLead) {
            ARouter.getInstance()
                .build("/ui/LoginLeadActivity")
                .navigation(this@SplashActivity)
        } else {
            ARouter.getInstance()
                .build("/ui/LoginPoemTransferActivity")
                .navigation(this@SplashActivity)
        }


    }

    /**
     * 小米渠道跳转小米绑定手机页面
     */
    private fun gotoBindPhoneActivity(isNormalLogin: Boolean) {
        // Navigates only for the listed channel; for every other channel this does nothing.
        if (UserManager.instance.channelCheck("xiaomily")) {
            ARouter.getInstance()
                .build("/lianyun/XiaomiBindPhoneActivity")
                .navigation(this@SplashActivity)
        }
    }

    private fun requestPermission() {
        // Sets loginState to 1 and runs checkSplashAD, which shows the ad or goes on to goAfter.
        checkSplashADWithLoginState(true)

    }

    private fun checkSplashADWithLoginState(isNormalLogin: Boolean) {
        loginState = 1
        checkSplashAD()
    }

    /**
     * 在检查开关和开屏广告动画都结束之后
     */
    private fun goAfter() {
        // Both guards are needed because goAfter can be reached from the ad dialog or from
        // checkSplashAD. Returning early keeps navigation from happening before both the video and
        // the audit request are done.
        if (!playLaunchTaskIsFinished || !checkAuditSwitchTaskIsFinished) {
            return
        }
        if (UserManager.instance.channelCheck("xiaomily") || UserManager.instance.channelCheck(
                "huaweily")) {
            // loginState 2 sends the listed channels to goChannelLogin; 0, 1 and 3 take the normal
            // go path.
            when (loginState) {
                1 -> {
                    go()
                }
                2 -> {
                    goChannelLogin()
                }
                0, 3 -> {
                    go()
                }
            }
        } else {
            go()
        }
        // an ad that ended by its action (a video played to its end, its button) is followed from
        // the screen the splash went on to, once
        if (getSplashAdJumpModel().isClicked) {
            RouteDistributor.instance.distribute(Gson().toJson(getSplashAdJumpModel()), this)
            // A fresh bean has isClicked unset, so a later goAfter will not distribute the same ad
            // again.
            setSplashAdJumpModel(CommonRouteDialogBean())
        }
    }

    private fun go() {
        if (UserManager.instance.isLoggedIn()) {
            // For a logged-in user, the API host, the circle rules and the repositories are reset
            // before the next screen starts.
            setApiEnv()
            CircleRulesRequest.instance.pullCircleSwitchRulesRequest()
            RepoManager.instance.reset()
            if (route.isNotEmpty()) {
                // A non-empty jumpRoute from the launch URI sets the companion goToRoute flag,
                // which later screens can read.
                goToRoute = true
            }
            if (hasBindPhone()) {
                // Push links open PushLinkActivity, and the splash finishes after 500 ms. The
                // return skips reportActivate on this path.
                if (intent.data?.host == "com.baijiahulian.push") {
                    goPushLinkActivity()
                    rootLayout.postDelayed({
                        finish()
                    }, 500)
                    return
                }
                goToHome()
            } else if (AppConfig.instance.getBindPhoneSwitch() == 1) {
                if (UserManager.instance.channelCheck("xiaomily")) {
                    gotoBindPhoneActivity(false)
                } else
                    goToLoginTransfer(false)
            } else {
                goToHome()
            }
        } else {
            goToLoginTransfer(true)
        }

        // Runs on every other path, including for users who are not logged in.
        reportActivate()
    }

    private fun goPushLinkActivity() {
        ARouter
            .getInstance()
            .build("/push/PushLinkActivity")
            .withString("uriString", intent.dataString)
            .navigation()
    }

    private fun goChannelLogin() {
        // Applies the same environment, rules and repository reset as go, then reports activation.
        setApiEnv()
        CircleRulesRequest.instance.pullCircleSwitchRulesRequest()
        RepoManager.instance.reset()
        goToChannelLoginTransfer(!UserManager.instance.isLoggedIn())
        reportActivate()
    }

    private fun goToChannelLoginTransfer(isFirst: Boolean) {
    }

    /**
     * 加密设备信息并上报，同时上报激活埋点
     * */
    private fun reportActivate() {
        if (canEnterHome) {
            // Serializes the current device info; the oaid is included only if MaodouDemoHelper
            // has already received it.
            val phoneInfoJson = info.toString()
            getAesCipherStr(phoneInfoJson)
            // Passes the companion phoneInfo that getAesCipherStr has just set. If encryption
            // failed, the previous value is sent instead.
            checkAuditSwitch(phoneInfo)
            val having_recommender_temp: String = if (AuditConfig.isLoginLead) {
                ""
            } else {
                ""
            }
            val map = HashMap<String, Any>()
            map["access_mode"] = having_recommender_temp
            // The activation event is tracked on every call where canEnterHome is true.
            EventTracker.track("activate_app", EventTracker.buildParams(map))

        } else {
            finish()
        }

    }


    /**
     * 判断是否绑定了手机号
     * @return 是否绑定了手机号
     */
    private fun hasBindPhone(): Boolean {
        // Returns false when there is no user or the phone is null or empty.
        return !TextUtils.isEmpty(UserManager.instance.userInfo?.phone)
    }


    private fun goToHome() {
        // The checks run in order, and the first match wins: a missing name, then a pending login
        // transfer, then userType 2, then the configured home type.
        if (!UserManager.instance.hasName(UserManager.instance.userInfo)) {
            ARouter.getInstance().build("/ui/EditNameActivity").navigation(this)
        } else if (UserManager.instance.needLoginTransfer()) {
            ARouter.getInstance()
                .build("/ui/LoginPoemTransferActivity")
                .navigation(this)
        } else if (UserManager.instance.userInfo?.userType == 2) {
            if (isVisitorLoggedIn()) {
                // isVisitorLoggedIn has already navigated to the login screen when it returns
                // true, so this stops a second navigation.
                return
            }
            ARouter.getInstance()
                .build("/home/HomePoemActivity")
                .navigation(this)
        } else {
            // Home type 0 opens the main home and 1 opens the picture home; any other value
            // navigates nowhere.
            if (AppConfig.instance.getHomeType() == 0) {
                ARouter
                    .getInstance()
                    .build("/home/main")
                    .navigation(this)

            } else if (AppConfig.instance.getHomeType() == 1) {
                ARouter.getInstance().build("/ui/picturehome")
                    .withInt("is_from", 1)
                    .navigation(this)
            }
        }
    }


    private fun collectDeviceInfo() {
        // Runs on an IO thread from fetchPhoneInfo. The info object is replaced on each call, so
        // earlier ids are dropped.
        info = JSONObject()
        callback = MaodouDemoHelper(WeakReference(this))
        // deviceUtil is built only once, so it keeps the callback passed on the first call even
        // though callback is replaced each time.
        if (deviceUtil == null) {
            deviceUtil = DemoHelper(callback!!)
        }
        val androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        info.put("android_id", androidId)
        // The ids come back asynchronously through MaodouDemoHelper.onIdsValid, which adds the
        // oaid and encrypts the info again.
        deviceUtil?.getDeviceIds(MainApplication.instance, true, false, false)
    }

    /**
     * 加密设备信息，结果保存到 phoneInfo
     */
    private fun getAesCipherStr(phoneInfoJson: String): String {
        // Encrypts the JSON to Base64 with the key from a system property and stores the result in
        // the companion phoneInfo. On an exception it returns an empty string and leaves phoneInfo
        // unchanged.
        var result = ""
        try {
            result = AESCipher.encryptToBase64(phoneInfoJson.toString(), System.getProperty("maodou.aesKey", ""))
            phoneInfo = result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * 上报加密后的设备信息，结束后关闭页面
     */
    private fun checkAuditSwitch(phoneInfo: String) {
        // Posts the encrypted info through AuditRepo and ignores any emitted value. Both error and
        // completion finish this activity, and that is how the splash closes after navigation.
        val disposable = mDisposable ?: return
        AuditRepo.instance.sendPhoneInfoForBaidu(phoneInfo)
            .ioToMain()
            .subscribe({
            }, {
                this@SplashActivity.finish()
            }, {
                this@SplashActivity.finish()
            }).addTo(disposable)
    }

    /**
     * 请求审核开关，结果交给 checkAuditSwitchAfter 处理
     */
    private fun sendPhoneInfoForBaidu(phoneInfo: String?) {
        val disposable = mDisposable ?: return
        // On success, the response goes to checkSplashAuditAfter. On failure, the flow still goes
        // on with a null response, so launch proceeds on defaults.
        AuditRepo.instance.getAuditInfo(phoneInfo ?: "").ioToMain().subscribe({

            checkAuditSwitchAfter(it)
        }, {
            if (mStatusLayoutManager?.isLoadingShowing()!!) {
                mStatusLayoutManager!!.hideLoading()
            }
            // 检查开关的接口失败，上报埋点
            val map = HashMap<String, Any>()
            map["condition"] = it.message ?: "null"
            map["respone"] = it.message ?: "null"
            EventTracker.track("iphone_check_request_failed", EventTracker.buildParams(map))
            checkAuditSwitchAfter(null)

            // A network-type failure is reported as a network error page only if the video has
            // already finished; otherwise only the failure event is tracked.
            if (playLaunchTaskIsFinished) {
                when (it) {
                    is retrofit2.HttpException, is UnknownHostException, is SocketTimeoutException -> reportNetworkErrorPage()
                }
            }
        })
            .addTo(disposable)
    }

    private fun reportNetworkErrorPage() {
        // Tracks the current course from CourseUtils with an empty condition.
        val map = HashMap<String, Any>()
        map["course"] = CourseUtils.getCurrentCourse()
        map["condition"] = ""
        EventTracker.track("enter_network_error_page", EventTracker.buildParams(map))
    }


    /**
     * 上报设备的sn码
     * */
    private fun reportDeviceSn() {
        // Goes on only when the channel read by WalleChannelReader is an empty string; any other
        // channel returns at once.
        if (WalleChannelReader.getChannel(
                MainApplication.instance
            ) != "") {
            return
        }


        val device_sn = intent.data?.getQueryParameter("") ?: ""
        val sn = intent.data?.getQueryParameter("") ?: ""
        LogUtils.instance.i("SplashActivity", "device_sn : " + device_sn + "" + sn)
        reportParams[""] = sn
        // Stored in the companion reportParams, which getReportParams exposes to other code.
        reportParams["device_sn"] = device_sn
    }

    private fun checkAuditSwitchAfter(response: AuditData?) {
        // Hides the loading state that the player listener showed while it waited for this
        // response.
        if (mStatusLayoutManager?.isLoadingShowing()!!) {
            mStatusLayoutManager!!.hideLoading()
            mStatusLayoutManager!!.showContent()
        }

        if (response != null) {
            // For example, auditStatus 0 with envType 1 gives isAuditOpen false and isTestEnv
            // true; loginLead and extra are copied as they are.
            AuditConfig.isAuditOpen = response.auditStatus > 0
            AuditConfig.isTestEnv = response.envType == 1
            AuditConfig.isLoginLead = response.loginLead
            AuditConfig.auditExtra = response.extra
            if (AuditConfig.isTestEnv) {
                // In every branch, including a null response, the API URL is read from the same
                // system property with an empty default.
                BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "")
            } else {
                BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "")
            }
        } else {
            BackendEnv.instance.apiUrl = System.getProperty("maodou.apiUrl", "")

        }
        CircleRulesRequest.instance.pullCircleSwitchRulesRequest()
        RepoManager.instance.reset()
        // This flag is set after the config is applied, so goAfter's guard passes only once
        // AuditConfig holds the response values.
        checkAuditSwitchTaskIsFinished = true
        shouldShowNetworkError = false
        // Only the second of the two tasks to finish calls checkSplashAD; if the video is still
        // playing, its listener will make the call.
        if (playLaunchTaskIsFinished) {
            checkSplashAD()
        }

    }


    /**
     * 账号命中指定内容时跳转登录引导页
     */
    private fun isVisitorLoggedIn(): Boolean {
        // Returns false when there is no user or the account is null or empty.
        val user = UserManager.instance.userInfo ?: return false
        if (user.account.isNullOrEmpty()) {
            return false
        }
        if (UserManager.instance.userInfo?.account?.contains("") == true ||
            UserManager.instance.userInfo?.account?.contains("") == true) {
            // Navigates to the login transfer screen as a side effect; returning true makes
            // goToHome stop without opening a home screen.
            goToLoginTransfer(false)
            return true
        }
        return false
    }

    /**
     * 根据用户指定的接口地址设置环境
     */
    private fun setApiEnv() {
        // A test environment with userType 1 uses the fixed beta host. Otherwise the user's
        // hostApi is used when it is non-empty, else the current apiUrl is kept. This must run
        // after checkSplashAuditAfter so isTestEnv reflects the response.
        if (AuditConfig.isTestEnv && UserManager.instance.userInfo?.userType == 1) {
            BackendEnv.instance.apiUrl = "https://beta.api.example"
        } else {
            BackendEnv.instance.apiUrl = (
                UserManager.instance.hostApi?.let {
                    if (it.isNotEmpty())
                        UserManager.instance
                            .hostApi!!
                    else
                        BackendEnv.instance.apiUrl
                } ?: BackendEnv.instance.apiUrl)
        }


    }


    override fun onRestart() {
        super.onRestart()
        mUserPause = true
    }

    override fun onResume() {
        // Re-applies AutoSize's density conversion to the resources before super.onResume.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)

        super.onResume()

        // While the protocol is still not accepted, a dialog that is no longer added is shown
        // again, so the user cannot get past the splash without answering it.
        if (!AppConfig.instance.getPrivateProtocol()) {
            if (dialogFragment != null && !dialogFragment!!.isAdded) {
                dialogFragment?.show(
                    supportFragmentManager,
                    "/dialog/PrivateProtocolDialogFragment"
                )
            }

        }

        //曝光事件 应用进入闪屏页面
        if (AppConfig.instance.getPrivateProtocol()) {
            ExposureLogger.log(
                "second_course_finish_popup", "app_enter_splash"
            )
        }
        if (mUserPause) {
            // After a stop and restart, playback is resumed only if the player is not already set
            // to play and the protocol is accepted.
            if (player?.playWhenReady != true) { // 视频没有播放的话，要重新播放一下
                if (AppConfig.instance.getPrivateProtocol() && firstPublishImg == null) {
                    player?.setPlayWhenReady(true)
                }
            }
        }
        mUserPause = false
        reshowPrivateDialog()

    }

    private fun reshowPrivateDialog() {
        if (BaseActivity.originDensity < resources.displayMetrics.density) { // 遇到系统切换了dpi问题

            // Writes the recorded density back into the display metrics when the system density
            // has grown since the first launch.
            resources.displayMetrics.density = BaseActivity.originDensity
            rootLayout?.let { cl ->
                cl.postDelayed({
                    if (dialogFragment != null && dialogFragment?.isAdded == true && dialogFragment?.isVisible == true && !AppConfig.instance
                            .getPrivateProtocol()) {
                        if (dialogFragment != null && dialogFragment!!.isAdded)
                            return@postDelayed // 如果是这种情况，直接忽略
                        dialogFragment?.dismissAllowingStateLoss()
                        dialogFragment = PrivateProtocolDialogFragment() as BaseDialogFragment<BaseViewModel>
                        (dialogFragment as PrivateProtocolDialogFragment).show(
                            supportFragmentManager,
                            "PrivateProtocolDialogFragment"
                        )
                        dialogFragment?.setOnDismissListener(privateDialogDismissListener)
                        dialogFragment?.show(
                            supportFragmentManager,
                            "/dialog/PrivateProtocolDialogFragment"
                        )
                    }

                }, 500)
            }


        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses only a video that is unfinished and playing; onResume resumes it after a restart.
        if (!mPlayFinished && player?.playWhenReady == true) {
            //如果没有播放完成，并且没有暂停暂停视频播放
            player?.setPlayWhenReady(false)
        }
    }

    override fun onDestroy() {
        // Disposing the subscriptions here keeps late responses from calling checkSplashAD or
        // finish on a destroyed activity.
        releasePlayer()
        handler?.removeCallbacksAndMessages(null)
        callback = null
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun onNetworkRetry() {
        super.onNetworkRetry()
        // Shows loading again and repeats the audit request. If the flag from markInitLianyun is
        // set, it also re-runs the ad and login path; goAfter's guards still hold it until both
        // tasks are done.
        mStatusLayoutManager!!.showLoading()
        if(AppConfig.instance.getPrivateProtocol()){
            sendPhoneInfoForBaidu("")
            if(hasInitLianyun)
                requestPermission()
        }

    }

    private fun releasePlayer() {
        player?.release()
    }


    /**
     * These fields are static, so they survive this activity and are shared by every instance
     * within the process; other screens read route, params, phone info and the ad jump model
     * through the accessors.
     */
    companion object {
        private var hasInitLianyun: Boolean = false
        private var phoneInfo: String = ""
        var goToRoute: Boolean = false
        var androidid = ""
        var imei = ""
        var oaid = ""
        private var route: String = ""
        private var routeParams = mutableMapOf<String, Any>()
        private var reportParams = mutableMapOf<String, Any>()
        private var splashAdJumpModel: CommonRouteDialogBean =
            CommonRouteDialogBean()

        fun getPhoneInfo(): String {
            return phoneInfo
        }

        /**
         * 获取路由
         */
        fun getRoute(): String {
            return route
        }

        fun getRouteParams(): Map<String, Any> {
            return routeParams
        }

        fun getReportParams(): Map<String, Any> {
            return reportParams
        }
        /**
         * splashAd的跳转model
         * */
        fun getSplashAdJumpModel() = splashAdJumpModel

        fun setSplashAdJumpModel(model: CommonRouteDialogBean) {
            splashAdJumpModel = model
        }

        fun setRoute(ro: String) {
            this.route = ro
        }

        fun setPhoneInfo(phoneInfoTemp: String) {
            SplashActivity.phoneInfo = phoneInfoTemp
        }

        /**
         * Holds the activity through a WeakReference so the id provider's callback does not keep a
         * destroyed splash alive. Every step re-reads get() and does nothing once the reference is
         * cleared.
         */
        class MaodouDemoHelper(act: WeakReference<SplashActivity>) :
            DemoHelper.AppIdsUpdater {

            private val activityRef = act
            override fun onIdsValid(ids: String?) {
                if (activityRef.get() == null) {
                    return
                }
                // 任何操作，先确定Activity没有finish
                activityRef.get()?.handler?.removeCallbacksAndMessages(null)
                // Adds the oaid and then re-encrypts the whole info object into the companion
                // phoneInfo, so a later reportActivate sends ids that include it.
                activityRef.get()?.info?.put("oaid", ids)
                // 获取到oaid之后，再加密设备信息
                activityRef.get()?.run {
                    getAesCipherStr(activityRef.get()?.info.toString())
                }
                activityRef.get()?.needReportPhoneInfo = true

            }
        }
    }

}
