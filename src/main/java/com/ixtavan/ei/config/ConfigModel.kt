/*
 * Holds app-wide settings and server switches as one persisted model built on BaseModel. Nearly
 * every property has a custom setter that stores the new value in its backing field and then calls
 * save(), so each single assignment writes the model out at once, even when the value is
 * unchanged. Setting several properties in a row therefore triggers one save per assignment.
 * Properties without such a setter, and changes made inside the held objects or maps, are written
 * only when some later save() call runs.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.storage.BaseModel
import com.ixtavan.ei.user.UserInfo

class ConfigModel : BaseModel() {

    /**
     * dir and domain have plain accessors, so assigning them does not call save(). They reach
     * storage only if another setter or an explicit save() follows.
     */
    var dir: String = ""

    var domain: String = ""

    /**
     * The backing field must be written before save() runs. With the two steps swapped, the saved
     * state would still hold the previous value.
     */
    var vipState: Int = 0
        set(value) {
            // Assigning to field rather than to the property itself keeps the setter from calling
            // itself again without end.
            field = value
            save()
        }

    var whether_phone: Int = 1
        set(value) {
            field = value
            save()
        }

    var nick_name: String = ""
        set(value) {
            field = value
            save()
        }

    var stagy: String = ""
        set(value) {
            field = value
            save()
        }

    var payVersion: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * Only replacing the whole AppVersion object goes through this setter. Changing a property on
     * the current instance leaves save() uncalled.
     */
    var appVersion: AppVersion = AppVersion()
        set(value) {
            field = value
            save()
        }

    var logReportVersion: Long = 0
        set(value) {
            field = value
            save()
        }

    var missVersion: Int = 0
        set(value) {
            field = value
            save()
        }

    var vodFlag: Int = 0
        set(value) {
            field = value
            save()
        }

    var firstLogin: Int = 0
        set(value) {
            field = value
            save()
        }

    var pairedReading: Int = 0
        set(value) {
            field = value
            save()
        }

    var contentType: Int = 1
        set(value) {
            field = value
            save()
        }

    var showWelcome: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * Unlike showWelcome, this flag starts as true.
     */
    var showWelcome2: Boolean = true
        set(value) {
            field = value
            save()
        }

    var vipInvalidDate: String = ""
        set(value) {
            field = value
            save()
        }

    var memoryGameOsVersion: String = "9"
        set(value) {
            field = value
            save()
        }

    var isOpenMusicMixed = false
        set(value) {
            field = value
            save()
        }

    var showUploadTime: Long = 0L
        set(value) {
            field = value
            save()
        }

    var memoryWalkThroughPosition = 0
        set(value) {
            field = value
            save()
        }

    /**
     * missCount++ or missCount += n runs this setter, so every increment triggers its own save.
     */
    var missCount = 0
        set(value) {
            field = value
            save()
        }

    var userOpenLogFlag = 0
        set(value) {
            field = value
            save()
        }

    var logReportFlag = 0
        set(value) {
            field = value
            save()
        }

    var hybridWebFlag = 0
        set(value) {
            field = value
            save()
        }

    /**
     * Both notify flags start as true and stay on until code assigns false.
     */
    var needNotify = true
        set(value) {
            field = value
            save()
        }

    var needNotifyForReview = true
        set(value) {
            field = value
            save()
        }

    var recordDuringTime = "8_3_12_5"
        set(value) {
            field = value
            save()
        }

    var memoryTreasureChest: String = ""
        set(value) {
            field = value
            save()
        }
    var privateProtocol = false
        set(value) {
            field = value
            save()
        }

    /**
     * Server switches for the start: which home opens (0 course map, 1 picture books) and whether
     * a logged-in user without a phone must bind one (1).
     */
    var homeType: Int = 0

    /**
     * Like homeType above, this switch has no saving setter, so a new value is not written by its
     * own assignment.
     */
    var bindPhoneSwitch: Int = 0

    var newYearActivityWorkHint: Boolean = false
        set(value) {
            field = value
            save()
        }

    var trySeeDuration = 60
        set(value) {
            field = value
            save()
        }

    /**
     * logCacheDays also keeps the default accessor and is not saved when assigned.
     */
    var logCacheDays = 7

    var firstPublish: Long = 0
        set(value) {
            field = value
            save()
        }

    var studySettingIconHasClicked: Boolean = false
        set(value) {
            field = value
            save()
        }

    var lastShowBuyNormalDialogTime: Long = 0
        set(value) {
            field = value
            save()
        }

    var useMemoryGame2D: Boolean = false
        set(value) {
            field = value
            save()
        }

    var activityNewyearNotice: Boolean = false
        set(value) {
            field = value
            save()
        }

    var reportLoveRead: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * As with appVersion, editing fields of the held UserInfo does not call save(). Assign a new
     * object, or call save() after the edit.
     */
    var visitor: UserInfo = UserInfo()
        set(value) {
            field = value
            save()
        }

    /**
     * 展示首次登录欢迎页
     */
    var shouldShowWelcomeGuide: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * 首次登录欢迎页是否展示过
     */
    var welcomeGuideFinished: Boolean = false
        set(value) {
            field = value
            save()
        }

    var reviewDialogCloseTime: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 课程完课数量上报时间
     */
    var classFinishNumReportTime: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 控制课程评价开关
     */
    var featuteEvaluatingSwtich: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * 是否已展示学习报告分享弹窗
     */
    var hasShowStudyReportShareDialog: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 是否已展示海报分享弹窗
     */
    var hasShowPosterShareDialog: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 新年活动页课程引导弹窗
     */
    var activityCourseGuide: String = ""
        set(value) {
            field = value
            save()
        }

    var picBookAutoSkip: Boolean = false
        set(value) {
            field = value
            save()
        }

    var apps: Boolean = false
        set(value) {
            field = value
            save()
        }

    var vipName: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     *拦截容器配置
     */
    var RNInterceptMap: MutableMap<String, ContainerBean> = mutableMapOf()
        set(value) {
            // Putting or removing entries on the existing map bypasses this setter and does not
            // save. Only assigning a whole map does.
            field = value
            save()
        }

    var payFailedShowQR: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * 推荐好友相关
     */
    var introduceFriendTime: String = ""
        set(value) {
            field = value
            save()
        }

    var introduceMemberCount: Int = 0
        set(value) {
            field = value
            save()
        }

    var introduceShowPopTime: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 服务端下发的弹窗（如支付成功弹窗），以场景为键
     */
    var popWindowMap: MutableMap<String, CommonPopWindow> = mutableMapOf()
        set(value) {
            // As with RNInterceptMap, entries keyed by scene are saved only when the map itself is
            // reassigned or save() is called afterwards.
            field = value
            save()
        }

    /**
     * 充值弹窗
     */
    var payPopMap: MutableMap<String, PayPopBean> = mutableMapOf()
        set(value) {
            // payPopMap follows the same rule. Change a copy and assign it back to get the change
            // saved through this setter.
            field = value
            save()
        }

    /**
     * 分享古诗卡片
     */

    var sharePoemCardPopTime: String = ""
        set(value) {
            field = value
            save()
        }

    var sharePoemCardPopCardTime: String = ""
        set(value) {
            field = value
            save()
        }

    var sharePoemCardPayGuideTime: String = ""
        set(value) {
            field = value
            save()
        }

    var finishCoursePunchClock: String = ""
        set(value) {
            field = value
            save()
        }

    var studyReportStainTime: String = ""
        set(value) {
            field = value
            save()
        }

    var vodDefinitionUserChanged: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * Starts at -1, unlike the other Int flags here, which start at 0 or 1.
     */
    var vodLevelControlByServer: Int = -1
        set(value) {
            field = value
            save()
        }

}
