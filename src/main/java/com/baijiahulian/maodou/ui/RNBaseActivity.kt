/*
 * Hosts a React Native screen. onCreate builds a ReactInstanceManager from the app's package list
 * plus two custom packages and starts the bundled "mdrn" app. It passes that app the entry name,
 * an environment label and a JSON string of user, config and caller parameters. EventBus events
 * reach the @Subscribe methods, which turn them into device events emitted to JS, into a download
 * through DownloadDelegate, or into back and finish navigation. Lifecycle, back, activity-result
 * and permission calls are forwarded to the React instance. The shared CompositeDisposable and the
 * EventBus registration both last from onCreate until onDestroy.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.aliyun.svideo.common.utils.ScreenUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.HomePopFromTypeManager
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.dialog.PermissionDialogFragment
import com.baijiahulian.maodou.home2.SharePomCardActivityManager
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.rnlib.packages.RNCustomPackage
import com.baijiahulian.maodou.rnlib.packages.RNExtensionPackage
import com.baijiahulian.maodou.rnlib.module.DownloadDelegate
import com.baijiahulian.maodou.rnlib.module.LoveReadDownLoadEvent
import com.baijiahulian.maodou.rnlib.module.PayFinishedEvent
import com.baijiahulian.maodou.rnlib.module.RNNativeModule
import com.baijiahulian.maodou.utils.Constants
import com.facebook.react.PackageList
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModuleCallExceptionHandler
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.umcrash.UMCrash
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * DefaultHardwareBackBtnHandler lets React Native hand an unconsumed back press back through
 * invokeDefaultOnBackPressed. PermissionAwareActivity lets JS modules ask for runtime permissions
 * through requestPermissions.
 */
class RNBaseActivity : BaseActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * APP_FROM and ENTRY_NAME hold the same keys that onCreate reads from the launching intent as
     * string literals.
     */
    companion object {
        const val APP_FROM = "appfrom"
        const val ENTRY_NAME = "entryName"
        private const val TAG = "RNBaseActivity"
    }

    /**
     * No layout resource is given here; getLayoutView supplies the ReactRootView instead.
     */
    override fun getLayout(): Int {
        return 0
    }

    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    /**
     * Counter raised by clickButton and sent to JS as a string in the "update" event.
     */
    private var mTouchTime = 0
    /**
     * Weak reference to this activity, given to the React builder as its current activity.
     */
    private val mWeakAct = WeakReference(this)
    /**
     * Holds the permission-request subscriptions and is handed to the download delegate; onDestroy
     * clears it.
     */
    private val disposable = CompositeDisposable()
    /**
     * Read from the "entryName" extra. It chooses which reload events, finish-after-purchase and
     * home-pop updates apply; an empty value makes onCreate finish at once.
     */
    private var entryName = ""
    /**
     * Its handler is passed to the builder as the native module call exception handler.
     */
    private val weakCrashHandler = WeakReference(RNBaseActivity.RNNativeCrashEventHandler())
    private val rnDownloadDelegate = DownloadDelegate()
    /**
     * The non-null assertion means this is only valid after onCreate assigns mReactRootView; after
     * onDestroy sets it to null, calling this throws.
     */
    protected override fun getLayoutView(): ViewGroup {
        return mReactRootView!!
    }

    /**
     * Maps CommonBusEvent types to JS events: 3 emits memoryFinishEvent, 2 emits
     * nativeWebviewClosed and 5 emits loginSuccess; other types are ignored. Every emit is skipped
     * quietly while the React context does not exist yet.
     */
    @Subscribe
    fun onEvent(event: CommonBusEvent) {
        XLog.debug(TAG, "onEvent:" + event.type)
        when (event.type) {
            3 -> {
                mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                    ?.emit("memoryFinishEvent", null)
            }
            2 -> {
                mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                    ?.emit("nativeWebviewClosed", null)
            }
            5 -> {
                var uid = AuthManager.instance.userInfo?.uid ?: ""
                val map = mapOf("uid" to uid)
                val params = Gson().toJson(map)
                XLog.debug(TAG, "loginSuccess uid : $params")
                // With no logged-in user, uid?.toString() yields the text "null", so that is what
                // JS receives.
                mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                    ?.emit("loginSuccess", AuthManager.instance.userInfo?.uid.toString())
            }
        }
    }

    /**
     * Stays true until the end of the first onResume, so the shareMap and downloadGx refresh
     * events are only sent on later resumes.
     */
    private var isFirstCallReactNativeMap = true
    private fun noticeReactNativeRefresh() {
        XLog.debug(TAG, "noticeReactNativeRefresh is called")
        mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
            ?.emit("mapRNReload", null)
    }

    private fun noticeRNGxRefresh() {
        XLog.debug(TAG, "noticeRNGxRefresh")
        mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
            ?.emit("kuokeRNReload", null)
    }

    /**
     * Sends these three reload events on every resume, whatever the entryName.
     */
    private fun noticeReactNativeResume() {
        mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
            ?.emit("downloadRNReload", null)
        mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                ?.emit("expandCateRNReload", null)
        mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                ?.emit("downloadIdiomRNReload", null)
    }

    /**
     * After a payment, only the "expand" and "expandCate" entries close the screen; other entries
     * stay open.
     */
    @Subscribe
    fun onBuyFinished(event: PayFinishedEvent) {
        XLog.debug(TAG, "onBuyFinished " + entryName)

        when (entryName) {
            "expand" -> {
                finish()
            }
            "expandCate" -> {
                finish()
            }
        }
    }

    /**
     * Status 1 starts a download of event.data with appId and source, then emits verifySuccess.
     * Status 3 forwards progress, 2 goes through onBackPressed so JS handles the back, and 0
     * finishes; other statuses are ignored.
     */
    @Subscribe
    fun handleLoveReadDownLoadFinished(event: LoveReadDownLoadEvent) {
        XLog.debug(
            TAG,
            "handleLoveReadDownLoadFinished " + entryName + "  event: " + event.status + " " + event.data
        )
        when (event.status) {
            1 -> {
                rnDownloadDelegate.download(
                    event.data as String,
                    event.appId,
                    this,
                    disposable,
                    event.source
                )
                mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                    ?.emit("verifySuccess", null)
            }
            3 -> {
                if (event.data != null) {
                    mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
                        ?.emit("downloadProgress", event.data)
                    try {
                        // A progress value of 100 reports the finished event; any exception from
                        // reporting is swallowed so progress keeps flowing.
                        if (event.data == 100) {
                            ReportConstants.report("idiom_expands_intra_download_finished")
                        }
                    } catch (e: Exception) {
                    }
                }

            }
            2 -> {
                onBackPressed()
            }
            0 -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        XLog.debug(TAG, "onCreate")
        // Registration comes first so events posted during startup are received; it is only undone
        // in onDestroy, including on the empty-entry early exit.
        EventBus.getDefault().register(this)
        isFirstCallReactNativeMap = true
        // The root view is created before super.onCreate, so getLayoutView has a view to return if
        // the base class asks for it during its onCreate.
        mReactRootView = ReactRootView(this)
        // The generated package list is extended with the two custom packages before the builder
        // sees it.
        val packages = PackageList(application).packages
        packages.add(RNCustomPackage())
        packages.add(RNExtensionPackage())
        packages.forEach {
            XLog.debug(TAG, "item:$it")
        }
        // Loads the JS from the file "index.android.bundle" with developer support off, and starts
        // in the RESUMED state.
        mReactInstanceManager = ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(mWeakAct.get())
            .setJSBundleFile("index.android.bundle")
            .setJSMainModulePath("index")
            .addPackages(packages)
            .setUseDeveloperSupport(false)
            .setNativeModuleCallExceptionHandler(weakCrashHandler.get())
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()

        entryName = intent.getStringExtra("entryName") ?: ""
        XLog.debug(TAG, "ENTRY_NAME:$entryName")
        if (entryName.isNullOrEmpty()) {
            // super.onCreate must still run before finish, because Android throws if an activity's
            // onCreate skips it.
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        val args = Bundle()
        args.putString("entryName", entryName)
        //commonData 用于RN接收统一的参数
        val commonData = JSONObject()
        val distance = ScreenUtils.getRealBottomDistance(this)
        XLog.debug(TAG, "distance:$distance") //遮挡高度
        commonData.put("appfrom", intent.getStringExtra("appfrom") ?: "unknown")
        commonData.put("realBottomDistance", distance)
        commonData.put("uid", AuthManager.instance.userInfo?.uid)
        commonData.put("userId", AuthManager.instance.userInfo?.userId)
        commonData.put("utoken", AuthManager.instance.userInfo?.token)
        commonData.put("phone", AuthManager.instance.userInfo?.phone)
        commonData.put("isShareActivityFinish", SharePomCardActivityManager.getInstance().isShareActivity)
        commonData.put("isInstallRead", Constants.isInstallRead())
        commonData.put(
            "evaluationCriteriaId",
            AuthManager.instance.userEvaluationCriteria
        )

        commonData.put("featuteEvaluatingSwtich",ConfigManager.instance.getFeatuteEvaluatingSwtich())

        CommonParams.toMap().forEach {
            commonData.put(it.key, it.value)
        }
        (intent.getSerializableExtra("params") as HashMap<String, Any?>?)?.apply {
            this.forEach {
                commonData.put(it.key, it.value)
                XLog.debug(TAG, "rn params : ${it.key}, ${it.value}")
            }
        }
        XLog.debug(TAG, "BackendEnv.instance.apiUrl:${BackendEnv.instance.apiUrl}")
        // "test" is checked before "beta", so a URL containing both maps to "development"; any
        // other URL maps to "production".
        val env = when {
            BackendEnv.instance.apiUrl.contains("test") -> {
                "development"
            }
            BackendEnv.instance.apiUrl.contains("beta") -> {
                "beta"
            }
            else -> {
                "production"
            }
        }
        XLog.debug(TAG, "env:${env}")
        XLog.debug(TAG, "commonData:${commonData}")
        args.putString("env", env)
        args.putString("commonData", commonData.toString())
        // The args Bundle becomes the initial props of the "mdrn" root component.
        mReactRootView?.startReactApplication(mReactInstanceManager, "mdrn", args)
        // If the base onCreate throws, the activity finishes instead of crashing, although the
        // React app has already been started by then.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            XLog.debug(TAG, "create error : ${e.stackTraceToString()}")
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        XLog.debug(TAG, "onPause")
        mReactInstanceManager?.onHostPause(this)
    }

    override fun onRestart() {
        super.onRestart()
        XLog.debug(TAG, "onRestart")
    }

    /**
     * Runs on every stop, including when the app goes to the background, not only when the screen
     * closes. The posted CommonBusEvent(1) also reaches this activity's onEvent, which ignores
     * type 1.
     */
    override fun onStop() {
        super.onStop()
        XLog.debug(TAG, "onStop")
        XLog.debug(TAG, "super onStop is called RN 容器关闭")
        if (entryName == "downloadIdiom") {
            HomePopFromTypeManager.update(HomePopFromTypeManager.getDownloadIdiomType())
        } else if (entryName == "download") {
            HomePopFromTypeManager.update(HomePopFromTypeManager.getDownloadType())
        }
        EventBus.getDefault().post(CommonBusEvent(1))
    }

    /**
     * The result goes to the React instance first. Then request 212 with resultCode -1
     * (Activity.RESULT_OK) installs the APK through the delegate; any other result shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        XLog.debug(TAG, "onActivityResult " + requestCode + "  " + resultCode)
        mReactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
        if (requestCode == 212) {
            if (requestCode == 212) {
                if (resultCode == -1) {
                    rnDownloadDelegate.installApk(this)
                } else {
                    showToastOnTop("安装失败")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume is called entryName:$entryName isFirstCallReactNativeMap:$isFirstCallReactNativeMap")

        // The host is resumed before the reload events are emitted so they go to a current
        // context. The first-call flag is cleared only after all the checks below.
        mReactInstanceManager?.onHostResume(this, this)
        if (entryName == "shareMap" && !isFirstCallReactNativeMap) {
            XLog.debug(TAG, "分享标记:" + ShareHelper.isSharing)
            if (ShareHelper.isSharing) {
                ShareHelper.isSharing = false
            }
            noticeReactNativeRefresh()
        }
        if (!isFirstCallReactNativeMap && entryName == "downloadGx") {
            noticeRNGxRefresh()
        }
        noticeReactNativeResume()
        isFirstCallReactNativeMap = false

        // The pop type is switched to the expand type only when it already differs from the
        // default.
        if (entryName == "expand" && HomePopFromTypeManager.popFromType != HomePopFromTypeManager.getDefaultType()) {
            HomePopFromTypeManager.update(HomePopFromTypeManager.getExpandType())
        }
        XLog.debug(
            TAG,
            "onResume HomePopFromTypeManager.fromType " + HomePopFromTypeManager.popFromType + " entryName " + entryName
        )
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * While the manager exists, back goes to JS first; React Native calls
     * invokeDefaultOnBackPressed when JS does not consume it.
     */
    override fun onBackPressed() {
        XLog.debug(TAG, "onBackPressed is called")
        if (mReactInstanceManager != null) {
            XLog.debug(TAG, "mReactInstanceManager onBackPressed is called")
            mReactInstanceManager?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Disposables are cleared before teardown so download and permission callbacks stop. The React
     * host is then destroyed, the app unmounted and the instance destroyed. Nulling the root view
     * makes any later getLayoutView call throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
        EventBus.getDefault().unregister(this)
        mReactInstanceManager?.onHostDestroy(this)
        mReactRootView?.unmountReactApplication()
        mReactInstanceManager?.destroy()
        mReactRootView = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        XLog.debug(
            TAG,
            "onConfigurationChanged is called:" + newConfig.orientation + " density:" + resources.displayMetrics.density
        )
        // Republishes the new Configuration as an "onConfigurationChanged" broadcast for receivers
        // elsewhere.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        this.sendBroadcast(intent)
    }

    /**
     * Increments the touch counter and pushes the new count to JS.
     */
    fun clickButton(view: View) {
        mTouchTime++
        updateTouchTimeUI()
    }

    private fun updateTouchTimeUI() {
        val params = Arguments.createMap()
        params.putString("strValue", mTouchTime.toString())
        mReactInstanceManager?.currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)
            ?.emit("update", params)
    }

    /**
     * Leaves the screen through the normal back handling first, then notifies the RN module's
     * memoryDelegate. If that lookup throws, the activity is finished.
     */
    @ReactMethod
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
        try {
            val reactContext = mReactInstanceManager?.currentReactContext
            val rnNativeModule = reactContext?.getNativeModule(RNNativeModule::class.java)
            rnNativeModule?.memoryDelegate?.onBackPressed()
        } catch (e: Exception) {
            XLog.debug(TAG, "invokeDefaultOnBackPressed carsh ${e.stackTraceToString()}")
            finish()
        }
    }

    // 在主线程逐个申请权限，全部结果返回后再回调给RN
    override fun requestPermissions(
        rxPermissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener?
    ) {
        // requestEach emits one Permission per requested name in order, so index advances in step
        // with the results array. Denied is stored as -1 (PERMISSION_DENIED) and granted as 0
        // (PERMISSION_GRANTED).
        runOnUiThread {
            var results = IntArray(rxPermissions.size)
            var index = 0
            var permissionMap = mutableSetOf<Int>()
            var disposable = RxPermissions(this)
                .requestEach(*rxPermissions)
                .subscribe({ permission: Permission ->
                    XLog.debug(TAG, "permission:$permission")
                    if (!permission.granted) {
                        results[index] = -1
                        val group: Int =
                            PermissionDialogFragment.getPermissionGroup(permission.name)
                        // One dialog per permission group per request; two denied permissions in
                        // the same group, for example, show a single dialog.
                        val added = permissionMap.add(group)
                        if (added) {
                            (ARouter.getInstance().build("/dialog/PermissionDialogFragment")
                                .withInt("permission_group", group)
                                .navigation(this) as BaseDialogFragment<*>)
                                .show(supportFragmentManager, "PermissionDialogFragment")
                        }
                    } else {
                        results[index] = 0
                    }
                    index++
                }, { e: Throwable ->
                    XLog.debug(TAG, "requestPermissions error : ${e.message}")
                    // On error, every slot not yet answered is marked denied, so the listener
                    // still gets an array as long as the names.
                    for (i in index until results.size) {
                        results[i] = -1
                    }
                    runOnUiThread {
                        listener?.onRequestPermissionsResult(
                            requestCode,
                            rxPermissions,
                            results
                        )
                    }
                },
                    Action {
                        // On completion the full results are handed back to the JS listener on the
                        // UI thread.
                        runOnUiThread {
                            listener?.onRequestPermissionsResult(
                                requestCode,
                                rxPermissions,
                                results
                            )
                        }
                    })
            // this.disposable here is the activity's field, not the local, so onDestroy disposes a
            // request that is still pending.
            disposable.addTo(this.disposable)
        }


    }



    /**
     * Logs the message and writes a custom crash log; the exception is not rethrown here.
     */
    class RNNativeCrashEventHandler : NativeModuleCallExceptionHandler {
        override fun handleException(e: Exception?) {
            XLog.debug(TAG, "rn error " + e?.message)
            UMCrash.generateCustomLog("um_crash", e?.message)
        }

    }
}
