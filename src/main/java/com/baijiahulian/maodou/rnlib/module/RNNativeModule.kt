/*
 * Exposes native Android actions to React Native JavaScript under the bridge name returned by
 * getName, where each @ReactMethod is one call the script can make. Most methods read keys from a
 * ReadableMap and then do one of two things: open a screen or dialog through ARouter, or hand the
 * work to one of the six delegate objects created with the module. Results go back to JavaScript
 * only through Callback arguments, either directly as a JSON string in checkWechat or inside the
 * delegates. Many methods act on whatever activity is current at call time, and only log when
 * there is none or it has the wrong type. closeRN finishes that activity and closes the memory
 * delegate, and logOut and both switchToCourseLevel overloads end by calling it.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import android.app.ActivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.svideo.common.utils.ThreadUtils
import com.ixtavan.audio.EventReporter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.ClickSoundPool
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.data.vo.StudyReportGuidePop
import com.baijiahulian.maodou.module_network.repo.SharePoemCardRepo
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Implements the three bridge interfaces by forwarding to delegates. The delegates are created
 * once per module instance, so any state they hold is shared by every call into this instance.
 */
class RNNativeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context), IRNLevelInterface,
        IRNParentCenterInterface, IRNMemoryInterface {
    /**
     * Kept so each method looks up the current activity when it runs, instead of holding an
     * activity reference between calls.
     */
    val mContext: ReactApplicationContext = context
    val levelDelegate = LevelDelegate()
    val parentCenterDelegate = ParentCenterDelegate()
    val memoryDelegate = MemoryDelegate()
    val welfareDelegate = WelfareDelegate()
    val expansionDelegate = ExpansionDelegate()
    val bgMusicDelegate = BgMusicDelegate()

    /**
     * Returns WeChat availability as a JSON string such as {"isHasWechat":1}. An unset API object
     * counts as not installed and gives 0. The callback is invoked on the UI thread.
     */
    @ReactMethod
    fun checkWechat(callback: Callback) {
        val isHasWechat = WeChatApiHolder.api?.isWXAppInstalled ?: false
        val json = JSONObject()
        json.put("isHasWechat", if (isHasWechat) 1 else 0)
        ThreadUtils.runOnUiThread { callback.invoke(json.toString()) }
    }

    /**
     * Clears the privacy-protocol flag and logs the user out first, then closes the app's tasks in
     * a block posted to the UI thread.
     */
    @ReactMethod
    fun withdrawAuthorization() {
        ConfigManager.instance.setPrivateProtocol(false)
        AuthManager.instance.logoutOnly()
        ThreadUtils.runOnUiThread {
            // Read inside the posted block because the current activity may have changed between
            // the call and the moment the block runs.
            var currentActivity: Activity? = mContext.getCurrentActivity()
            if (currentActivity == null) {
                XLog.d(TAG, "withdrawAuthorization currentActivity is null")
                return@runOnUiThread
            }

            try {
                // On API 21 and later, every app task is removed one by one, and a failure on one
                // task is swallowed so the remaining tasks still close. If no tasks come back,
                // only the current activity's task is removed. Older versions use finishAffinity.
                if (Build.VERSION.SDK_INT >= 21) {
                    val manager = currentActivity.getSystemService(Activity.ACTIVITY_SERVICE)
                    val tasks = (manager as? ActivityManager?)?.getAppTasks()
                    if (tasks?.isNotEmpty() == true) {
                        tasks?.forEach {
                            try {
                                it.finishAndRemoveTask()
                            } catch (e: Throwable) {
                            }
                        }
                    } else {
                        currentActivity?.finishAndRemoveTask()
                    }
                } else {
                    currentActivity?.finishAffinity()
                }
            } catch (e: Throwable) {
                // Any error thrown in the task path falls back to finishing the activity's
                // affinity group.
                currentActivity?.finishAffinity()
            }
        }

    }

    /**
     * Chooses between two dialog setups. A url key takes priority and opens the dialog with
     * sourceCome 1 and style 0. Otherwise a buyH5Url key opens it with sourceCome 4 and the gift
     * name, but only when type is the string "1". A null map, or a map with neither key, shows
     * nothing.
     */
    @ReactMethod
    fun parentVerify(map: ReadableMap?) {
        XLog.d(TAG, "parentVerify is called $map")
        if (map != null && map.hasKey(KEY_URL)) {
            val url = map.getString(KEY_URL)
            // The ARouter result is cast to BaseDialogFragment, so the route must resolve to a
            // dialog fragment or the cast throws.
            val fragment = ARouter.getInstance()
                    .build("/dialog/VerificationPoemDialogFragment")
                    .withInt("sourceCome", 1)
                    .withInt("style", 0)
                    .withString("intent_extend_subject_url", url)
                    .navigation() as BaseDialogFragment<*>
            // Showing a dialog needs a FragmentManager, so it is shown only from a
            // FragmentActivity. In any other case the fragment is built and then dropped.
            if (mContext.getCurrentActivity() is FragmentActivity) {
                fragment.show((mContext.getCurrentActivity() as FragmentActivity).getSupportFragmentManager(), "extendVerificationDialogFragment")
            } else {
                XLog.d(TAG, "mContext.currentActivity is not FragmentActivity")
            }
        } else if (map != null && map.hasKey(KEY_BUYH5URL)) {
            // A missing type key becomes an empty string, which fails the check below, so no
            // dialog appears.
            val type = if (map.hasKey(KEY_TYPE)) map.getString(KEY_TYPE) else ""
            if (type == "1") {
                val url = map.getString(KEY_BUYH5URL)
                var giftName = ""
                if (map.hasKey(KEY_GIFT_NAME)) {
                    // A giftName that is present but null is also sent as an empty string.
                    giftName = map.getString(KEY_GIFT_NAME) ?: ""
                }
                val fragment = ARouter.getInstance()
                        .build("/dialog/VerificationPoemDialogFragment")
                        .withInt("sourceCome", 4)
                        .withString("giftName", giftName)
                        .withString("intent_extend_subject_url", url)
                        .navigation() as BaseDialogFragment<*>
                if (mContext.getCurrentActivity() is FragmentActivity) {
                    fragment.show((mContext.getCurrentActivity() as FragmentActivity).supportFragmentManager, "extendVerificationDialogFragment")
                } else {
                    XLog.d(TAG, "mContext.currentActivity is not FragmentActivity")
                }
            }

        }
    }

    /**
     * Opens the same dialog as the url branch of parentVerify, with sourceCome 6 instead of 1.
     */
    @ReactMethod
    fun parentVerifyJumpH5(map: ReadableMap?) {
        XLog.d(TAG, "parentVerifyJumpH5 is called $map")
        if (map != null && map.hasKey(KEY_URL)) {
            val url = map.getString(KEY_URL)
            val fragment = ARouter.getInstance()
                    .build("/dialog/VerificationPoemDialogFragment")
                    .withInt("sourceCome", 6)
                    .withInt("style", 0)
                    .withString("intent_extend_subject_url", url)
                    .navigation() as BaseDialogFragment<*>
            if (mContext.getCurrentActivity() is FragmentActivity) {
                fragment.show((mContext.getCurrentActivity() as FragmentActivity).getSupportFragmentManager(), "extendVerificationDialogFragment")
            } else {
                XLog.d(TAG, "mContext.currentActivity is not FragmentActivity")
            }
        }
    }

    @ReactMethod
    fun parentVerifyDwdIdiom(map: ReadableMap?) {
        XLog.d(TAG, "parentVerifyDwdIdiom is called $map")
        // Unlike the other verification methods, there is no early return here. A null map still
        // builds and tries to show the dialog, with url and sourceRuleName both empty.
        var url = map?.getString(KEY_URL) ?: ""
        var sourceRuleName = if (map?.hasKey("sourceRuleName") == true) {
            map.getString("sourceRuleName") ?: ""
        } else {
            ""
        }

        val fragment = ARouter.getInstance()
                .build("/dialog/VerificationPoemDialogFragment")
                .withInt("sourceCome", 7)
                .withString("intent_extend_subject_url", url)
                .withInt("style", 0)
                .withString("source_rule_name", sourceRuleName)
                .withInt("app_id", 3)
                .navigation() as BaseDialogFragment<*>
        if (mContext.getCurrentActivity() is FragmentActivity) {
            fragment.show((mContext.getCurrentActivity() as FragmentActivity).getSupportFragmentManager(), "extendVerificationDialogFragment")
            // The report event is sent only after the dialog has actually been shown.
            ReportConstants.report("idiom_expands_pop_parental_verification")
        } else {
            XLog.d(TAG, "mContext.currentActivity is not FragmentActivity")
        }
    }

    @ReactMethod
    fun goAppSection(map: ReadableMap?) {
        expansionDelegate.goAppSection(map)
    }

    @ReactMethod
    fun showBuyPopup(map: ReadableMap?) {
        // The current activity is passed as is and may be null; the delegate receives it
        // unchecked.
        welfareDelegate.showBuyPopup(map, mContext.getCurrentActivity())
    }

    @ReactMethod
    fun changeBgmState(map: ReadableMap?) {
        XLog.d(TAG, "changeBgmState is called:$map activity:${mContext.getCurrentActivity()}")
        // Background music control needs a BaseActivity, so a call made from any other activity is
        // only logged.
        if (mContext.getCurrentActivity() is BaseActivity) {
            bgMusicDelegate.changeBgmState(map, mContext.getCurrentActivity() as BaseActivity)
        } else {
            XLog.d(TAG, "mContext.currentActivity is not BaseActivity")
        }
    }

    @ReactMethod
    override fun saveUserInfo(map: ReadableMap?) {
        XLog.d(TAG, "saveUserInfo is called objectP:$map")
        parentCenterDelegate.saveUserInfo(map)
    }

    @ReactMethod
    override fun getUserInfo(callBack: Callback) {
        XLog.d(TAG, "getUserInfo is called")
        parentCenterDelegate.getUserInfo(callBack)
    }

    @ReactMethod
    fun checkUpgrade(map: ReadableMap?) {
        XLog.d(TAG, "checkUpdate is called")
        parentCenterDelegate.checkUpdate(map, mContext.getCurrentActivity())
    }

    @ReactMethod
    override fun logOut() {
        // The delegate logs the user out first, then closeRN closes the screen.
        XLog.d(TAG, "logOut is called")
        parentCenterDelegate.logOut()
        closeRN()
    }

    @ReactMethod
    fun closeRN() {
        // Finishes whatever activity is current, if there is one. The memory delegate is closed
        // either way, even when there was no activity.
        XLog.d(TAG, "closeRN is called context:$mContext")
        mContext.getCurrentActivity()?.finish()
        memoryDelegate.closeMemory()
    }

    @ReactMethod
    override fun getAppInfo(callback: Callback) {
        XLog.d(TAG, "getAppInfo is called")
        parentCenterDelegate.getAppInfo(callback)
    }

    @ReactMethod
    override fun switchToCourseLevel(objectP: ReadableMap) {
        XLog.d(TAG, "switchLevel is called level:$objectP")
        levelDelegate.switchToCourseLevel(objectP)
        closeRN()
    }

    override fun switchToCourseLevel() {
        XLog.d(TAG, "switchLevel is called level")
        levelDelegate.switchToCourseLevel()
        closeRN()
    }

    @ReactMethod
    override fun changeLogState(map: ReadableMap?) {
        XLog.d(TAG, "changeLogState is called ")
        parentCenterDelegate.changeLogState(map)

    }

    @ReactMethod
    override fun playSound() {
        XLog.d(TAG, "playSound is called")
        ClickSoundPool.getInstance().playClick()

    }

    @ReactMethod
    fun logNative(objectMap: ReadableMap?) {
        XLog.d(TAG, "logNative is called")
        // Writes a log line whose tag and content come from the script. Null values are logged as
        // empty strings.
        var logTag: String = objectMap?.getString("logTag") ?: ""
        var logContent = objectMap?.getString("logContent") ?: ""
        XLog.d(logTag, logContent)
    }

    @ReactMethod
    override fun goWebPage(objectP: ReadableMap?) {
        XLog.d(TAG, "goWebPage is called")
        var url = objectP?.getString("url")
        XLog.d(TAG, "linkUrl拼接参数前:$url")
        if (TextUtils.isEmpty(url)) {
            return
        }

       // needParams is true unless the url has a needParams query parameter that Uri reads as
       // false. For example, ...?needParams=false or ...?needParams=0 gives false, while a url
       // without that parameter gives true.
       var needParams = Uri.parse(url)
            .queryParameterNames.firstOrNull {
                it == "needParams"
            }?.let {
                Uri.parse(url).getBooleanQueryParameter(it, true)
            } ?: true
        XLog.d(TAG, "needParams $needParams")
        if (needParams) {
            if (url?.contains("?") == true) {
                url = url + "&uid=" + AuthManager.instance.userInfo?.uid + "&phone=" + AuthManager.instance.userInfo?.phone

            } else {
                url = url + "?uid=" + AuthManager.instance.userInfo?.uid + "&phone=" + AuthManager.instance.userInfo?.phone
            }
        }
        XLog.d(TAG, "linkUrl拼接参数后:$url")

        // Both the possibly changed url and the needParams flag are passed to the web page
        // activity as extras.
        ARouter.getInstance().build("/ui/PayWebViewActivity")
                .withString("url", url)
                .withBoolean("pay_activity_key_need_extern_params", needParams)
                .withString("from", "expand")
                .withString("page_source", "点击按钮")
                .navigation()
    }


    /**
     * Works like goWebPage, but always appends uid and phone regardless of needParams. The url is
     * opened in a system browser from the current activity; with no current activity nothing
     * opens.
     */
    @ReactMethod
    override fun goWebPageBySystem(map: ReadableMap?) {
        XLog.d(TAG, "goWebPage is called")
        var url = map?.getString("url")
        XLog.d(TAG, "linkUrl拼接参数前:$url")
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (url?.contains("?") == true) {
            url = url + "&uid=" + AuthManager.instance.userInfo?.uid + "&phone=" + AuthManager.instance.userInfo?.phone
        } else {
            url = url + "?uid=" + AuthManager.instance.userInfo?.uid + "&phone=" + AuthManager.instance.userInfo?.phone
        }
        XLog.d(TAG, "linkUrl拼接参数后:$url")
        mContext.getCurrentActivity()?.run {
            SystemBrowser().openUrl(this, url)
        }
    }

    @ReactMethod
    override fun startChallenge(objectP: ReadableMap) {
        XLog.d(TAG, "startChallenge is called:$objectP")
        memoryDelegate.startChallenge(objectP)
    }

    @ReactMethod
    override fun startDownloadMemoryBundle(array: ReadableArray, callback: Callback) {
        XLog.d(TAG, "startDownloadMemoryBundle is called $array $callback")
        memoryDelegate.startDownloadMemoryBundle(array,callback)
    }

    @ReactMethod
    fun jumpFromDialog(objectP: ReadableMap) {
        XLog.d(TAG, "jumpFromDialog : $objectP")
        // Route handling is left to the welfare delegate and is skipped when there is no current
        // activity.
        mContext.getCurrentActivity()?.run {
            welfareDelegate.doActionByRoute(objectP, this)
        }
    }

    @ReactMethod
    fun gioNative(objectP: ReadableMap) {
        XLog.d(TAG, "gioNative : $objectP")
        // Sends an analytics event named by the name key. The optional params map is converted
        // with ReportConstants.toParams, and a missing params map sends null params.
        val eventKey = objectP.getString("name") ?: ""
        val eventParams = objectP.getMap("params")?.toHashMap()
        ReportConstants.report(eventKey, eventParams?.let { ReportConstants.toParams(it) })
    }

    @ReactMethod
    fun volcNative(objectP: ReadableMap) {
        XLog.d(TAG, "volcNative : $objectP")
        // Uses the same event shape as gioNative, but the raw HashMap from params goes straight to
        // EventReporter without conversion.
        val eventKey = objectP.getString("name") ?: ""
        val eventParams = objectP.getMap("params")?.toHashMap()
        EventReporter.report(eventKey, eventParams)
    }

    @ReactMethod
    fun refreshHomeInfo() {
        XLog.d(TAG, "refreshHomeInfo is called")
        // Posts a CommonBusEvent built with the value 1 on the default EventBus. Any refresh is
        // done by its subscribers, not here.
        EventBus.getDefault().post(CommonBusEvent(1))
    }

    @ReactMethod
    fun shareToWeixinWithPoster(objectP: ReadableMap?) {
        XLog.d(TAG, "shareToWeixinWithPoster is called")
        // Only forwards to realShareToWeixinWithPoster after logging.
        realShareToWeixinWithPoster(objectP)
    }


    /**
     * Needs both a popPosterInfo map and a reportDatas map, and returns after logging if either is
     * missing. Each missing poster field defaults to an empty string or 0. WeChat must be
     * installed, or the method stops before navigating. Otherwise it opens the share transfer
     * screen with the poster bean and share_type 3, then reports the share for the course.
     */
    @ReactMethod
    fun realShareToWeixinWithPoster(objectP: ReadableMap?) {
        XLog.d(TAG, "shareToWeixinWithPoster is called $objectP")
        if (objectP == null) {
            XLog.d(TAG, "shareToWeixinWithPoster 参数格式不正确")
            return
        }
        if (objectP.hasKey("popPosterInfo")) {
            val popPosterInfo = objectP.getMap("popPosterInfo")
            val userAvatar = if (popPosterInfo?.hasKey("avatarUrl") == true) popPosterInfo.getString("avatarUrl") ?: "" else ""
            val posterImage = if (popPosterInfo?.hasKey("posterImageExt") == true) popPosterInfo.getString("posterImageExt") ?: "" else ""
            val userName = if (popPosterInfo?.hasKey("nickname") == true) popPosterInfo.getString("nickname") ?: "" else ""
            val posterCode = if (popPosterInfo?.hasKey("qrCodeExt") == true) popPosterInfo.getString("qrCodeExt") ?: "" else ""
            val courseCount = if (popPosterInfo?.hasKey("courseCount") == true) popPosterInfo.getInt("courseCount") else 0
            val totalRead = if (popPosterInfo?.hasKey("totalRead") == true) popPosterInfo.getInt("totalRead") else 0
            val opusCount = if (popPosterInfo?.hasKey("opusCount") == true) popPosterInfo.getInt("opusCount") else 0
            val speechNum = if (popPosterInfo?.hasKey("speechNum") == true) popPosterInfo.getInt("speechNum") else 0
            if (objectP.hasKey("reportDatas")) {
                val reportDatas = objectP.getMap("reportDatas")
                // Written to the courseId field, with -1 when reportDatas has no courseId key. A
                // value of -1 later makes sharePoemCardReport return without sending anything.
                courseId = if (reportDatas?.hasKey("courseId") == true) reportDatas.getInt("courseId") else -1
                val bean = StudyReportGuidePop(posterUrl = posterImage, avatarUrl = userAvatar, nickName = userName, poemCount = courseCount,
                        workCount = opusCount, readWordCount = totalRead, expressCount = speechNum, qrCodeUrl = posterCode)
                XLog.d(TAG, "bean:$bean  courseId:$courseId")

                val sIWXAPI = WeChatApiHolder.api
                val wxIsInstalled = sIWXAPI?.isWXAppInstalled ?: false
                if (!wxIsInstalled) {
                    //未安装微信客户端
                    XLog.d(TAG, "您还未安装微信客户端")
                    return
                }
                // withSerializable needs a Serializable value, so StudyReportGuidePop must stay
                // Serializable for this extra to compile and travel.
                ARouter.getInstance().build("/rn2/base2/RNShareTransferActivity")
                        .withSerializable("poster_bean", bean)
                        .withInt("share_type", 3)
                        .navigation()
                sharePoemCardReport(courseId)
            } else {
                XLog.d(TAG, "不包含reportDatas  key")
                return
            }
        } else {
            XLog.d(TAG, "不包含popPosterInfo key")
            return
        }
    }

    /**
     * Holds the last courseId read by realShareToWeixinWithPoster. Inside sharePoemCardReport, the
     * parameter of the same name shadows this field.
     */
    private var courseId = -1
    @ReactMethod
    private fun sharePoemCardReport(courseId: Int) {
        XLog.d(TAG, "sharePoemCardReport is called courseId:$courseId")
        if (courseId == -1) {
            return
        }
        SharePoemCardRepo().shareCardUp(courseId).ioToMain().subscribe({
            XLog.d(TAG, "sharePoemCardReport success")
        }, {
            XLog.d(TAG, "sharePoemCardReport error ${it.message}")
        }).addTo(CompositeDisposable())
    }

    @ReactMethod
    fun login(map: ReadableMap?) {
        // Opens the login transfer screen with from set to setting, and a missing source is sent
        // as an empty string. Navigation uses the React context rather than an activity.
        var source = map?.getString("source")
        XLog.d(TAG, "rn to login $source")
        ARouter.getInstance().build("/ui/LoginPoemTransferActivity")
                .withString("source", source ?: "")
                .withString("from" , "setting" )
                .navigation(mContext)
    }

    /**
     * Overrides an interface method with an empty body, so a back call from the script has no
     * native effect.
     */
    @ReactMethod
    override fun onBack() {

    }

    @ReactMethod
    fun rnJumpToRead(map: ReadableMap?) {
        // The map is only logged; the jump needs nothing but a current activity.
        XLog.d(TAG, "rnJumpToRead is called:$map")
        mContext.getCurrentActivity()?.run {
            parentCenterDelegate.rnJumpToRead(this)
        }
    }

    @ReactMethod
    fun rnDownloadRead(map: ReadableMap?) {
        XLog.d(TAG, "rnDownloadRead is called:$map")
        // A null map or a map without url is logged and dropped. The download also needs a current
        // activity to run.
        if (map == null || !map.hasKey("url")) {
            XLog.d(TAG, "没有包含下载链接url参数")
            return
        }
        val url = map.getString("url")
        mContext.getCurrentActivity()?.run {
            parentCenterDelegate.rnDownloadRead(url, this)
        }
    }

    @ReactMethod
    fun rnDownloadIdiom(map: ReadableMap?) {
        XLog.d(TAG, "rnDownloadIdiom is called:$map")
        // Uses the same url and activity checks as rnDownloadRead, passing the activity as the
        // delegate's context argument.
        if (map == null || !map.hasKey("url")) {
            XLog.d(TAG, "没有包含下载链接url参数")
            return
        }
        val url = map.getString("url")
        mContext.getCurrentActivity()?.run {
            parentCenterDelegate.rnDownloadIdiom(url, context = this)
        }
    }

    @ReactMethod
    fun rnJumpToIdiom(map: ReadableMap?) {
        XLog.d(TAG, "rnJumpToIdiom is called")
        // When the current activity is null, the jump is skipped and the elvis branch shows a
        // retry toast instead.
        mContext.getCurrentActivity()?.run {
            parentCenterDelegate.rnJumpToidiom(this)
        } ?: showToastOnTop("请重试")
    }

    @ReactMethod
    fun changeEvaluationCriteria(map: ReadableMap?) {
        XLog.d(TAG, "changeEvaluationCriteria $map")
        // The stored evaluation criteria change only when the key is present; otherwise the user's
        // current value stays as it is.
        if(map != null && map.hasKey("evaluationCriteriaId")){
            AuthManager.instance.userEvaluationCriteria = map.getInt("evaluationCriteriaId")
        }
    }

    @ReactMethod
    fun openLightExperience(map: ReadableMap?) {
        XLog.d(TAG, "openLightExperience $map")
        // appId defaults to -1 when the map or the key is absent.
        val appId = if (map!= null && map.hasKey("appId")) {
            map.getInt("appId")
        } else {
            -1
        }
        val sourcePackageUrl = if (map?.hasKey("sourcePackageUrl") == true) map.getString("sourcePackageUrl") else null
        val sourceRuleName = if (map?.hasKey("sourceRuleName") == true) {
            map.getString("sourceRuleName") ?: ""
        } else {
            ""
        }
        // appId 5 opens the external course screen with the package url, which may be null. Any
        // other appId opens the Cocos web screen, but only when sourcePackageUrl is present. Both
        // routes navigate from currentActivity, the base module's property.
        if (appId == 5) {
            ARouter.getInstance().build("/extern/ExternCourseActivity")
                    .withString("sourcePackageUrl", sourcePackageUrl)
                    .navigation(currentActivity)
        } else if (map?.hasKey("sourcePackageUrl") == true) {
            ARouter.getInstance()
                    .build("/webcocos/WebCocosActivity")
                    .withString("cocos_url", sourcePackageUrl)
                    .withInt("app_id", appId)
                    .withString("source_rule_name", sourceRuleName)

                    .navigation(currentActivity)
        }
    }

    /**
     * JavaScript reaches this module by this name, so changing it breaks every script-side call to
     * the module.
     */
    @ReactMethod
    override fun getName(): String {
        return "mdRNBridge"
    }


    /**
     * Holds the map keys read by the verification methods and the tag used for every log line in
     * the module.
     */
    companion object {
        const val TAG = "RNNativeModule"
        const val KEY_URL = "url"
        const val KEY_TYPE = "type"
        const val KEY_BUYH5URL = "buyH5Url"
        const val KEY_GIFT_NAME = "giftName"
    }

}
