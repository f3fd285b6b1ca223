/*
 * Bridges a React Native parent-center page to native app state. Getters build a JSONObject from
 * the AuthManager, ConfigManager and CommonParams singletons and hand it back as a string through
 * the RN callback. Setters write user info, log flags or logout into those same singletons.
 * Upgrade data becomes an AppVersion that is shown as an ARouter-routed dialog on the UI thread.
 * The sister-app methods launch an installed package, defer to an app market check, or post a
 * download event on the default EventBus for another subscriber. No instance state is kept, so
 * calls share data only through those singletons and events.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.config.BgmStateManager
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.utils.MarketUtils
import com.blankj.utilcode.util.AppUtils
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.text.NumberFormat

class ParentCenterDelegate {

    companion object {
        const val TAG = "ParentCenterDelegate"
    }

    @ReactMethod
    fun logOut() {
        // Delegates wholly to AuthManager; this bridge does nothing else on logout.
        AuthManager.instance.logout()
    }

    @ReactMethod
    fun saveUserInfo(objectP: ReadableMap?) {
        val tag = "ParentCenterDelegate"
        XLog.instance.debug(tag, "saveUserInfo is called")
        // A null map ends the call before anything is written, so the previously stored
        // AuthManager.userInfo stays in place.
        if (objectP == null) {
            XLog.instance.debug(tag, "objectP == null")
            return
        }
        // Grouping is turned off so ids format as bare digits, for example 1234567 rather than
        // 1,234,567.
        val format = NumberFormat.getInstance()
        format.isGroupingUsed = false

        val nickNameReal = objectP.getString("nickNameReal") ?: ""
        val id = objectP.getInt("id")
        val uid = objectP.getString("uid") ?: ""
        // RN numbers arrive as doubles, so the id goes through the formatter to drop the fraction:
        // 1234567.0 becomes 1234567, where toString would give 1234567.0.
        val userId = format.format(objectP.getDouble("userId"))
        val userLevel = objectP.getInt("userLevel")
        val openId = objectP.getString("openId") ?: ""
        val unionId = objectP.getString("unionId") ?: ""
        val nickname = objectP.getString("nickName") ?: ""
        val gender = objectP.getInt("Gender")
        val thirdsrc = objectP.getInt("thirdSrc")
        val avatarUrl = objectP.getString("avatarUrl") ?: ""
        val phone = objectP.getString("phone") ?: ""
        val year = objectP.getInt("year")
        val month = objectP.getInt("month")
        val stoneVal = objectP.getInt("stoneVal")
        val utoken = objectP.getString("utoken") ?: ""
        val firstLogin = objectP.getInt("firstLogin")
        val city = objectP.getString("city") ?: ""
        val province = objectP.getString("province") ?: ""
        val country = objectP.getString("country") ?: ""

        val identity = objectP.getInt("identity")
        val userTag = objectP.getInt("userTag")
        val courseUnlockNum = objectP.getInt("courseUnlockNum")
        val isVisitor = objectP.getInt("isVisitor")

        // The present user model keeps these of the fields the RN page sends.
        val userInfo = UserInfo(
            uid = uid,
            userId = userId,
            token = utoken,
            nickName = nickname,
            avatar = avatarUrl,
            sex = gender,
            firstLogin = firstLogin,
            phone = phone,
            userTag = userTag.toString()
        )
        XLog.instance.debug(tag, "userInfo:$userInfo")
        // Assigning replaces the whole stored user. A string the map lacked becomes an empty
        // string rather than keeping its old value.
        AuthManager.instance.userInfo = userInfo
        // The CommonBusEvent with type 1 is posted after the assignment, so listeners that read
        // AuthManager see the new user.
        EventBus.getDefault().post(CommonBusEvent(type = 1))
    }

    @ReactMethod
    fun getUserInfo(callback: Callback) {
        XLog.instance.debug("ParentCenterDelegate", "getUserInfo is called")
        val json = JSONObject()
        // Values are read fresh on each call. With no stored user, every userInfo field is null,
        // and org.json's put with a null value leaves that key out.
        json.put("vipState", ConfigManager.instance.getVipState())
        json.put("vipInvalidDate", ConfigManager.instance.getVipInvalidDate())
        json.put("uid", AuthManager.instance.userInfo?.uid)
        json.put("userId", AuthManager.instance.userInfo?.userId)
        json.put("nickname", AuthManager.instance.userInfo?.nickName)
        json.put("gender", AuthManager.instance.userInfo?.sex)
        json.put("firstLogin", AuthManager.instance.userInfo?.firstLogin)
        json.put("avatarUrl", AuthManager.instance.userInfo?.avatar)
        json.put("phone", AuthManager.instance.userInfo?.phone)
        json.put("utoken", AuthManager.instance.userInfo?.token)
        XLog.instance.debug("ParentCenterDelegate", "json:$json")
        // The result is passed as a JSON string, not a map, so the RN side has to parse it.
        callback.invoke(json.toString())
    }

    @ReactMethod
    fun checkUpdate(objectP: ReadableMap?, activity: Activity?) {
        val tag = "ParentCenterDelegate"
        XLog.instance.debug(tag, "checkUpdate is called objectP:$objectP")
        val appId = objectP?.getString("appId") ?: ""
        val upgradeType = objectP?.getInt("upgradeType") ?: 0
        val version = objectP?.getString("version") ?: ""
        val downloadUrl = objectP?.getString("downloadUrl") ?: ""
        val upgradeTitle = objectP?.getString("upgradeTitle") ?: ""
        val upgradeContent = objectP?.getString("upgradeContent") ?: ""

        // the dialog's type: 2 for a normal upgrade, 1 for a forced one, 3 otherwise
        var versionType = 0
        // The two numbering schemes are swapped: upgradeType 1 (normal) gives dialog type 2, and 2
        // (forced) gives 1. Any other non-zero value, such as 5, gives 3. A null map yields
        // upgradeType 0, so no dialog is shown.
        when (upgradeType) {
            0 -> {
                XLog.instance.debug(tag, "无需升级")
            }
            1 -> {
                XLog.instance.debug(tag, "普通升级")
                versionType = 2
            }
            2 -> {
                XLog.instance.debug(tag, "强制升级")
                versionType = 1
            }
            else -> {
                XLog.instance.debug(tag, "其他")
                versionType = 3
            }
        }

        if (upgradeType != 0) {
            val appVersion = AppVersion(
                versionName = version,
                title = upgradeTitle,
                content = upgradeContent,
                type = versionType,
                apkUrl = downloadUrl
            )
            try {
                // Only a FragmentActivity has the supportFragmentManager the dialog needs, so a
                // null or plain Activity skips the prompt without any message.
                if (activity is FragmentActivity) {
                    // Fragment transactions must run on the main thread, and RN bridge methods may
                    // be called from another thread.
                    activity.runOnUiThread {
                        (ARouter.getInstance()
                            .build("/dialog/AppUpgradeDialogFragment")
                            .withSerializable("key_version", appVersion)
                            .navigation(activity) as BaseDialogFragment<*>)
                            .show(activity.supportFragmentManager, "AppUpgradeDialogFragment")
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun getAppInfo(callback: Callback) {
        XLog.instance.debug("ParentCenterDelegate", "getAppInfo is called")
        val appVersion = ConfigManager.instance.getAppVersion()
        val json = JSONObject()
        json.put("curVerStr", CommonParams.appVer)
        json.put("curVerInt", CommonParams.appVerint)
        // A versionCode of 0 means no newer version is recorded, so the current version is
        // reported as the newest and newVer equals curVer.
        if (appVersion.versionCode == 0) {
            json.put("newVerStr", CommonParams.appVer)
            json.put("newVerInt", CommonParams.appVerint)
        } else {
            json.put("newVerStr", appVersion.versionName)
            json.put("newVerInt", appVersion.versionCode)
        }
        json.put("isShowLog", ConfigManager.instance.getLogReportFlag())
        json.put("logState", ConfigManager.instance.getUserOpenLogFlag())
        val bgmState = BgmStateManager.instance.bgmState
        // Only bgmState 2 is reported as off; every other value, including an unset one, reports
        // true.
        if (bgmState == 2) {
            json.put("bgmState", false)
        } else {
            json.put("bgmState", true)
        }
        json.put("channel", CommonParams.appId)
        XLog.instance.debug("ParentCenterDelegate", "json:$json")
        callback.invoke(json.toString())
    }

    @ReactMethod
    fun changeLogState(objectP: ReadableMap?) {
        XLog.instance.debug("ParentCenterDelegate", "changeLogState is called state")
        // A null map or a false state counts as off; only an explicit true turns reporting on.
        if (objectP?.getBoolean("state") == true) {
            ConfigManager.instance.setUserOpenLogFlag(1)
            // The flag is set before the upload, and the upload runs right away on enabling, not
            // at some later point.
            XLog.instance.uploadFile()
            showToastOnTop("开启日志上报")
        } else {
            ConfigManager.instance.setUserOpenLogFlag(0)
        }
    }

    @ReactMethod
    fun rnJumpToRead(context: Context) {
        XLog.instance.debug("ParentCenterDelegate", "rnJumpToRead is called ")
        // The event is reported only on the launch path; the not-installed path shows a toast and
        // records nothing.
        if(AppInstallUtils.isAppInstalled(context,"com.gaotu.maodou.poetry")){
            AppUtils.launchApp("com.gaotu.maodou.poetry")
            ReportConstants.reportEvent("click_jump_to_reading")
        }else{
            showToastOnTop("毛豆爱阅读未安装")
        }

    }
    @ReactMethod
    fun rnJumpToidiom(context: Context) {
        XLog.instance.debug("ParentCenterDelegate", "rnJumpToidiom is called ")
        if(AppInstallUtils.isAppInstalled(context,"com.ixtavan.maodouloveidiom")){
            AppUtils.launchApp("com.ixtavan.maodouloveidiom")
            ReportConstants.reportEvent("click_jump_to_reading")
        }else{
            showToastOnTop("毛豆爱成语未安装")
        }

    }

    @ReactMethod
    fun rnDownloadRead(downLoadUrl: String?, context: Context) {
        val channel = CommonParams.appId
        XLog.instance.debug("ParentCenterDelegate", "channel:$channel")
        // The market check for the current channel takes priority. When it returns true, this
        // method itself only logs and reports, and the installed check is skipped entirely.
        if(MarketUtils.isMarketAvailable(channel,context,"com.gaotu.maodou.poetry")){
            XLog.instance.debug("ParentCenterDelegate", "跳转市场")
            ReportConstants.reportEvent("jump_to_the_application_market")
        }else{
            // If no market applies, an installed app is launched. Otherwise a
            // LoveReadDownLoadEvent carrying downLoadUrl, passed through even when null, asks a
            // subscriber to download in-app.
            if(AppInstallUtils.isAppInstalled(context,"com.gaotu.maodou.poetry")){
                XLog.instance.debug("ParentCenterDelegate", "已安装")
                AppUtils.launchApp("com.gaotu.maodou.poetry")
                ReportConstants.reportEvent("click_jump_to_reading")
            }else{
                XLog.instance.debug("ParentCenterDelegate", "未安装 端内直接下载H5的渠道包")
                EventBus.getDefault().post(LoveReadDownLoadEvent(1, data = downLoadUrl,appId = "com.gaotu.maodou.poetry"))
                ReportConstants.reportEvent("start_download_reading")
            }
        }
    }
    @ReactMethod
    fun rnDownloadIdiom(downLoadUrl: String?,source:Int = 0, context: Context) {
        XLog.instance.debug("ParentCenterDelegate", "rnDownloadidiom is called $downLoadUrl")

        val channel = CommonParams.appId
        XLog.instance.debug("ParentCenterDelegate", "channel:$channel")
        if(MarketUtils.isMarketAvailable(channel,context,"com.ixtavan.maodouloveidiom")){
            XLog.instance.debug("ParentCenterDelegate", "跳转市场")
            ReportConstants.reportEvent("idiom_expands_jumps_to_store")
        }else{
            if(AppInstallUtils.isAppInstalled(context,"com.ixtavan.maodouloveidiom")){
                XLog.instance.debug("ParentCenterDelegate", "已安装")
                AppUtils.launchApp("com.ixtavan.maodouloveidiom")
                ReportConstants.reportEvent("click_jump_to_reading")
            }else{
                XLog.instance.debug("ParentCenterDelegate", "未安装 端内直接下载H5的渠道包")
                EventBus.getDefault().post(LoveReadDownLoadEvent(1, data = downLoadUrl,appId = "com.ixtavan.maodouloveidiom",source = source))
                // The in-app download path reports two separate events, one after the other.
                ReportConstants.reportEvent("idiom_expands_jumps_download_page")
                ReportConstants.reportEvent("idiom_expands_intra_download")
            }
        }
    }

}
