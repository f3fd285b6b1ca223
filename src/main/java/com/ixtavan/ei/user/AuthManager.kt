/*
 * Keeps the signed-in session in one lazily created instance whose properties read from and write
 * to a persisted AuthModel supplied by BaseModelManager. Getters read the model, so the model
 * rather than the backing fields decides what callers see. Assigning userInfo merges blank fields
 * from the stored user and derives userEvaluationCriteria from the role. logout and logoutOnly
 * both clear the model and post LogoutEvent, but only logout also opens the login route.
 */
package com.ixtavan.ei.user

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.channel.reader.helper.ChannelReader
import java.util.UUID
import org.greenrobot.eventbus.EventBus

//用户身份验证类
class AuthManager : BaseModelManager<AuthModel>(AuthModel::class.java) {
    companion object {
        @JvmStatic
        val instance: AuthManager by lazy { AuthManager() }
    }

    /**
     * The backing field is written but never read, so a value set here is returned only because
     * the setter also copies it into the model.
     */
    var appType: Int = model.appType
        get() = model.appType
        set(value) {
            field = value
            model.appType = value
        }

    var hostApi: String = model.hostApi
        get() = model.hostApi
        set(value) {
            field = value
            model.hostApi = value
        }

    /**
     * 是否显示等级
     */
    var isShowLevel: Int = model.isShowLevel
        get() = model.isShowLevel
        set(value) {
            field = value
            model.isShowLevel = value
        }

    var userInfo: UserInfo? = null
        get() = model.userInfo
        set(value) {
            field = value
            // An update that has an empty nickname or avatar, a grade of 0, or a null extInfo or
            // wxTokenModel keeps the previously stored value, so a partial user record does not
            // erase known data.
            if (value != null && value.nickName.isNullOrEmpty()) {
                value.nickName = model.userInfo?.nickName ?: ""
            }
            if (value != null && value.avatar.isNullOrEmpty()) {
                value.avatar = model.userInfo?.avatar ?: ""
            }
            if (value != null && value.grade == 0) {
                value.grade = model?.userInfo?.grade ?: 0
            }
            if (value != null && value.extInfo == null) {
                value.extInfo = model?.userInfo?.extInfo
            }
            if (value != null && value.wxTokenModel == null) {
                value.wxTokenModel = model?.userInfo?.wxTokenModel
            }
            model.userInfo = value
            // Roles 1, 2, null and unknown all map to 13, role 3 maps to 2 and role 4 maps to 6.
            // Setting userInfo to null therefore stores 13.
            userEvaluationCriteria = when (value?.userRole) {
                1 -> 13
                2 -> 13
                3 -> 2
                4 -> 6
                else -> 13
            }
            // The getter returns the model's user that was just assigned, so a null user skips the
            // logger update.
            userInfo?.uid?.let {
                XLog.instance.setUserId(it)
            }
        }

    var userEvaluationCriteria: Int = when (model.userInfo?.userRole) {
        1 -> 13
        2 -> 13
        3 -> 2
        4 -> 6
        else -> 13
    }
        get() {
            // While the feature switch is off, the getter returns 13 whatever value is stored.
            if (ConfigManager.instance.getFeatuteEvaluatingSwtich()) {
                return model.userEvaluationCriteria
            }
            return 13

        }
        set(value) {
            field = value
            model.userEvaluationCriteria = value
        }

    var phoneNumber: String = ""
        get() = model.phoneNumber
        set(value) {
            field = value
            model.phoneNumber = value
        }

    var wxTokenModel: WXTokenModel? = null
        get() = model?.wxTokenModel
        set(value) {
            field = value
            model.wxTokenModel = value
        }

    val token: String
        get() = model.token ?: ""

    val userId: String
        get() = model.userInfo?.userId ?: ""

    val uid: String
        get() = model.userInfo?.uid ?: ""

    val firstLogin: Int
        get() = model.userInfo?.firstLogin ?: 0

    val deviceId: String
        get() {
            // A random UUID is generated only when none is stored and is kept in the model, so
            // later reads return the same id.
            if(model.deviceId .isNullOrEmpty()) {
                model.deviceId = UUID.randomUUID().toString()
            }
            return model.deviceId!!
        }

    /**
     * This value is not persisted, and the getter never returns null. shouldShowTrainingCamp casts
     * isShow to Double, so any other type fails that cast.
     */
    var extInfo: Map<String, Any>? = null
        get() = field ?: emptyMap()

    /**
     * 根据 extInfo 中的 isShow 判断
     */
    var shouldShowTrainingCamp: Boolean = false
        get() = extInfo?.get("isShow")?.let { it as Double > 0 } ?: false

    var hasUnZipBubble: Int = 0
        get() = model.hasUnZipBubble
        set(value) {
            field = value
            model.hasUnZipBubble = value
        }

    /**
     * Clearing userInfo first also resets userEvaluationCriteria to 13 before the model is
     * cleaned.
     */
    fun logout() {
        userInfo = null
        wxTokenModel = null
        model.clean()
        XLog.instance.debug(
            "AuthManager",
            "apptype : ${appType}  host : ${hostApi}  model : ${model}"
        )
        ARouter.getInstance().build("/ui/LoginPoemTransferActivity").navigation()
        EventBus.getDefault().post(LogoutEvent())
    }

    /**
     * This does the same clearing as logout but posts the event without navigating.
     */
    fun logoutOnly() {
        userInfo = null
        wxTokenModel = null
        model.clean()
        XLog.instance.debug(
            "AuthManager",
            "logoutOnly apptype : ${appType}  host : ${hostApi}  model : ${model}"
        )
        EventBus.getDefault().post(LogoutEvent())
    }

    /**
     * A session counts as logged in only when the stored user has a non-empty userId, whatever the
     * token holds.
     */
    fun isLoggedIn(): Boolean {
        userInfo?.userId?.let {
            if (it.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * A user counts as named once the child's nickname is set.
     */
    fun hasName(userInfo: UserInfo?): Boolean = !userInfo?.nickName.isNullOrEmpty()

    /**
     * A logged-in user whose token is gone has to sign in again through the login page.
     */
    fun needLoginTransfer(): Boolean = isLoggedIn() && token.isEmpty()

    /**
     * A visitor is a logged-in user whose userType is 1.
     */
    fun isVisitorLoggedIn(): Boolean {
        return instance.isLoggedIn() && instance.userInfo?.userType == 1
    }

    class LogoutEvent {}

    /**
     * A null user, an empty token, or a sex or age of 0 makes the user invalid.
     */
    fun checkUserinfoValid(userInfo: UserInfo?): Boolean {
        return userInfo?.run {
            token.length > 0 && sex != 0 && age != 0
        } ?: false
    }

    /**
     * The channel is read from the application context and compared exactly, with case mattering.
     */
    fun channelCheck(channel: String): Boolean {
        return ChannelReader.getChannel(AppConfig.instance.context) == channel
    }
}
