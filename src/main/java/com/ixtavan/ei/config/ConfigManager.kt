/*
 * Holds app-wide settings and flags in one shared object. When the object is built, each field
 * copies its value from the ConfigModel that BaseModelManager supplies as model, and getters then
 * answer from these in-memory copies. Most setters write the new value to both the copy and the
 * matching model property, so the two stay equal while changes go through this class. A change
 * made on model directly is not seen by a getter that reads its copy. A few values are read live
 * instead: home type and bind-phone switch come from model, and user-related values come from the
 * logged-in user in AuthManager.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.lib.speech.config.SpeechConfig

/**
 * Config 管理
 *
 */
class ConfigManager : BaseModelManager<ConfigModel>(ConfigModel::class.java) {

    companion object {
        @JvmStatic
        val instance by lazy {
            ConfigManager()
        }
    }

    /**
     * Property initializers run in declaration order after the BaseModelManager constructor, so
     * model must be ready by now. Each value below is a snapshot taken once, when instance is
     * first built, and is changed afterwards only by the setters of this class.
     */
    private var reviewDialogCloseTime = model.reviewDialogCloseTime//评价弹窗关闭时间
    private var classFinishNumReportTime = model.classFinishNumReportTime
    private var openMusicMixed = model.isOpenMusicMixed

    private var hasShowStudyReportShareDialog =
        model.hasShowStudyReportShareDialog//是否显示过学习报告阶段性分享弹窗
    private var hasShowPosterShareDialog = model.hasShowPosterShareDialog//是否显示过海报分享弹窗
    private var studySettingIconHasClicked = model.studySettingIconHasClicked

    private var activityCourseGuide =
        model.activityCourseGuide//课程引导页
    private var memoryTreasureChest = model.memoryTreasureChest//回忆游戏
    private var vipState = model.vipState
    private var vipInvalidDate = model.vipInvalidDate//vip到期时间
    private var vipName = model.vipName
    private var pairedReading = model.pairedReading
    private var dir = model.dir
    private var domain = model.domain

    private var logReportFlag = model.logReportFlag

    private var appVersion = model.appVersion

    private var logReportVersion = model.logReportVersion

    private var userOpenLogFlag = model.userOpenLogFlag

    private var logCacheDays = model.logCacheDays

    private var lastShowBuyNormalDialogTime = model.lastShowBuyNormalDialogTime

    /**
     * Not loaded from model and never written back. Each new manager starts with a default
     * SpeechConfig, which callers replace or change directly.
     */
    var speechConfig = SpeechConfig()
    private var privateProtocol = model.privateProtocol
    private var firstPublish = model.firstPublish//发布首个作品弹窗

    private var picBookAutoSkip = model.picBookAutoSkip//绘本是否自动跳转

    /**
     * Taken from the user logged in when the manager is built, or 0 when there is none. It is not
     * refreshed on later logins, and setContentType changes only this copy, never model.
     */
    private var contentType = AuthManager.instance.userInfo?.contentType ?: 0
    private var needNotify = model.needNotify//是否需要红点
    private var needNotifyForReview = model.needNotifyForReview//是否需要红点

    /**
     * 录制音频的最大时长
     */
    private var recordDuringTime = model.recordDuringTime

    private var firstLogin = 1

    /**
     * 用户昵称
     */
    private var nick_name = ""

    private var whether_phone = 0

    private var stagy = ""

    /**
     * 是否使用2d回忆游戏
     */
    private var useMemoryGame2D = model.useMemoryGame2D

    /**
     * 2d回忆游戏系统版本
     */
    private var memoryGameOsVersion = model.memoryGameOsVersion

    /**
     * vod 开关
     */
    private var vodFlag = model.vodFlag

    /**
     * rn 拦截
     */
    private var RNInterceptMap: MutableMap<String, ContainerBean> = model.RNInterceptMap
    /**
     * 支付弹窗
     */
    private var payPopMap: MutableMap<String, PayPopBean> = model.payPopMap
    /**
     * Filled from server config by updatePopWindows. getPopWindowMap hands out this same mutable
     * map, so edits made by one caller are seen by every later caller.
     */
    private var popWindowMap: MutableMap<String, CommonPopWindow> = model.popWindowMap

    private var missCount = model.missCount
    private var missVersion = model.missVersion
    private var showWelcome = model.showWelcome

    private var showWelcome2 = model.showWelcome2

    private var welcomeGuideFinished = model.welcomeGuideFinished
    private var shouldShowWelcomeGuide = model.shouldShowWelcomeGuide

    private var payVersion = model.payVersion
    private var hybridWebFlag = model.hybridWebFlag//RN 加载web控制字段
    private var activityNewyearNotice = model.activityNewyearNotice
//   新年活动提醒上传作品
    private var newYearActivityWorkHint =  model.newYearActivityWorkHint
    private var showUploadTime = model.showUploadTime
    private var payFailedShowQR = model.payFailedShowQR

    private var introduceMemberCount = model.introduceMemberCount

    private var introduceFriendTime = model.introduceFriendTime

    private var introduceShowPopTime = model.introduceShowPopTime

    private var sharePoemCardPopTime = model.sharePoemCardPopTime
    private var sharePoemCardPopCardTime = model.sharePoemCardPopCardTime
    private var sharePoemCardPayGuideTime = model.sharePoemCardPayGuideTime

    private var finishCoursePunchClock = model.finishCoursePunchClock//课程结束打卡
    private var studyReportStainTime = model.studyReportStainTime

    //用户手动修改清晰度记录
    private var vodDefinitionUserChanged = model.vodDefinitionUserChanged

    //清晰度是否由服务器控制
    private var vodLevelControlByServer = model.vodLevelControlByServer

    //回忆探险完成进度
    private var memoryWalkThroughPosition = model.memoryWalkThroughPosition

    private var visitor = model.visitor
    /**
     * Only setVisitor can replace the visitor, and it writes model.visitor at the same time, so
     * the copy and the model do not drift apart.
     */
    private set
    private var apps = model.apps

    // 初始值取自 apps
    private var reportLoveReadValue = model.apps

    //  评测功能开关
    private var featuteEvaluatingSwtich = model.featuteEvaluatingSwtich

    //试看时长
    private var trySeeDuration = model.trySeeDuration

    //是否隐私协议
    fun setPrivateProtocol(t: Boolean) {
        // The copy is written before model, so getPrivateProtocol returns the new value as soon as
        // this call returns.
        privateProtocol = t
        model.privateProtocol = t
    }

    /**
     * Returns the value read at construction; no method in this class changes showWelcome2
     * afterwards.
     */
    fun getShowWelcome2() = showWelcome2

    fun getPrivateProtocol() = privateProtocol

    /**
     * Reads model on every call instead of a cached copy, so it reflects any change made to model
     * after construction.
     */
    fun getHomeType(): Int = model.homeType

    /**
     * Like getHomeType, this reads model live rather than a snapshot taken at startup.
     */
    fun getBindPhoneSwitch(): Int = model.bindPhoneSwitch

    fun setWhether_phone(i: Int) {
        whether_phone = i
    }

    /**
     * The time is kept as a plain string. Nothing here parses or checks its format, so an empty or
     * malformed value is stored and returned unchanged.
     */
    fun setReviewDialogCloseTime(t: String) {
        reviewDialogCloseTime = t
        model.reviewDialogCloseTime = t
    }

    fun getReviewDialogCloseTime(): String {
        return reviewDialogCloseTime
    }

    /**
     * Stored as an unchecked string in both the copy and model, the same way as the review dialog
     * close time.
     */
    fun setClassFinishNumReportTime(t: String) {
        classFinishNumReportTime = t
        model.classFinishNumReportTime = t
    }

    fun getClassFinishNumReportTime(): String {
        return classFinishNumReportTime
    }

    fun isOpenMusicMixed(): Boolean {
        return openMusicMixed
    }

    fun setOpenMusicMixed(t: Boolean) {
        openMusicMixed = t
        model.isOpenMusicMixed = t
    }

    fun getHasShowStudyReportShareDialog(): String {
        return hasShowStudyReportShareDialog
    }

    fun getHasShowPosterShareDialog(): String {
        return hasShowPosterShareDialog
    }

    fun setHasShowPosterShareDialog(t: String) {
        hasShowPosterShareDialog = t
        model.hasShowPosterShareDialog = t
    }

    fun getStudySettingIconHasClicked(): Boolean {
        return studySettingIconHasClicked
    }

    fun setStudySettingIconHasClicked(t: Boolean) {
        studySettingIconHasClicked = t
        model.studySettingIconHasClicked = t
    }

    fun getActivityCourseGuide(): String {
        return activityCourseGuide
    }

    fun setActivityCourseGuide(t: String) {
        activityCourseGuide = t
        model.activityCourseGuide = t
    }

    fun setNeedNotify(t: Boolean) {
        needNotify = t
        model.needNotify = t
    }

    fun getNeedNotify(): Boolean {
        return needNotify
    }
    /**
     * Kept separate from needNotify: setting one red-dot flag leaves the other as it was, in
     * memory and in model.
     */
    fun setNeedNotifyForReview(t: Boolean) {
        needNotifyForReview = t
        model.needNotifyForReview = t
    }


    /**
     * 首次发布
     */
    fun getFirstPublish(): Long {
        return firstPublish
    }
    /**
     * 首次发布
     */
    fun setFirstPublish(t: Long) {
        // Any Long is accepted, zero and negative included; this class does not compare it with
        // the current time or check it in any way.
        firstPublish = t
        model.firstPublish = t
    }


    fun getNeedNotifyForReview(): Boolean {
        return needNotifyForReview
    }


    /**
     * Returns the value read at construction; this class has no setter for it.
     */
    fun getMemoryTreasureChest(): String {
        return memoryTreasureChest
    }

    fun getVipState(): Int {
        return vipState
    }

    /**
     * No range check is made: whatever Int the caller passes becomes both the cached and the
     * stored VIP state.
     */
    fun setVipState(t: Int) {
        vipState = t
        model.vipState = t
    }

    fun getVipInvalidDate(): String {
        return vipInvalidDate
    }

    fun setVipInvalidDate(t: String) {
        vipInvalidDate = t
        model.vipInvalidDate = t
    }

    fun getVipName(): String {
        return vipName
    }

    fun setVipName(t: String) {
        vipName = t
        model.vipName = t
    }

    fun getPairedReading(): Int {
        return pairedReading
    }

    fun setPairedReading(t: Int) {
        pairedReading = t
        model.pairedReading = t
    }

    fun getDir(): String {
        return dir
    }

    /**
     * dir and domain are plain strings. Nothing here joins them or checks them, and an empty
     * string is stored as is.
     */
    fun setDir(t: String) {
        dir = t
        model.dir = t
    }

    fun setDomain(t: String) {
        domain = t
        model.domain = t
    }

    fun getLogReportFlag(): Int {
        return logReportFlag
    }

    fun setLogReportFlag(t: Int) {
        logReportFlag = t
        model.logReportFlag = t
        // Turning log reporting off also clears the user's own log switch, both in memory and in
        // model. For example, setLogReportFlag(0) makes getUserOpenLogFlag() return 0, while
        // setLogReportFlag(1) leaves the user's switch as it was.
        if (t == 0) {
            setUserOpenLogFlag(0)
        }
    }

    /**
     * Returns the object read at construction; nothing in this class replaces it.
     */
    fun getAppVersion(): AppVersion {
        return appVersion
    }


    /**
     * Kept apart from logReportFlag: changing the version neither turns reporting on or off nor
     * touches userOpenLogFlag.
     */
    fun setLogReportVersion(t: Long) {
        logReportVersion = t
        model.logReportVersion = t
    }

    fun getLogReportVersion(): Long {
        return logReportVersion
    }

    fun getUserOpenLogFlag(): Int {
        return userOpenLogFlag
    }

    fun setUserOpenLogFlag(t: Int) {
        userOpenLogFlag = t
        model.userOpenLogFlag = t
    }

    fun getLogCacheDays(): Int {
        return logCacheDays
    }

    fun setLogCacheDays(t: Int) {
        // Changes the cached field and stores the value in model; model has no saving setter for
        // this field, so it is saved here.
        logCacheDays = t
        model.logCacheDays = t
        model.save()
    }

    fun setLastShowBuyNormalDialogTime(u: Long) {
        lastShowBuyNormalDialogTime = u
        // The timestamp is stored without any check; this class has no getter for it, so only
        // model exposes it.
        model.lastShowBuyNormalDialogTime = u
    }


    fun setPicBookAutoSkip(t: Boolean) {
        picBookAutoSkip = t
        model.picBookAutoSkip = t
    }

    fun getPicBookAutoSkip(): Boolean {
        return picBookAutoSkip
    }


    fun setRecordDuringTime(t: String) {
        recordDuringTime = t
        // The maximum recording duration is kept as a string; parsing it into a number is left to
        // the caller.
        model.recordDuringTime = t
    }

    fun getRecordDuringTime(): String {
        return recordDuringTime
    }

    fun setContentType(t: Int) {
        contentType = t
    }

    fun getContentType(): Int {
        return contentType
    }

    fun setFirstLogin(i: Int) {
        firstLogin = i
    }

    // 取当前登录用户的信息，未登录时为 1
    fun getFirstLogin(): Int {
        return AuthManager.instance.userInfo?.stagyInfo?.firstLogin ?: 1
    }

    // 取当前登录用户的信息，未登录时为 0
    fun getWhether_phone(): Int {
        return AuthManager.instance.userInfo?.whetherPhone ?: 0
    }

    fun getNick_name(): String {
        return ""
    }

    fun setNick_name(t: String) {
        nick_name = ""
    }


    fun getMissCount(): Int {
        return missCount
    }

    /**
     * Counts are stored as given, with no clamping, so a negative value or one that has overflowed
     * is kept unchanged.
     */
    fun setMissCount(t: Int) {
        missCount = t
        model.missCount = t
    }

    fun getMissVersion(): Int {
        return missVersion
    }

    fun setMissVersion(t: Int) {
        missVersion = t
        model.missVersion = t
    }

    fun getShowWelcome(): Boolean {
        return false
    }

    fun setShowWelcome(t: Boolean) {
        showWelcome = false
        model.showWelcome = false
    }

    fun getWelcomeGuideFinished(): Boolean {
        return welcomeGuideFinished
    }

    fun setWelcomeGuideFinished(t: Boolean) {
        welcomeGuideFinished = t
        model.welcomeGuideFinished = t
    }

    fun getShouldShowWelcomeGuide(): Boolean {
        return shouldShowWelcomeGuide
    }

    fun setShouldShowWelcomeGuide(t: Boolean) {
        shouldShowWelcomeGuide = t
        model.shouldShowWelcomeGuide = t
    }

    /**
     * Returns the stored map itself, not a copy, so any edit the caller makes changes what every
     * later caller gets.
     */
    fun getRNInterceptMap(): MutableMap<String, ContainerBean> {
        return RNInterceptMap
    }
    fun setRNInterceptMap(t: MutableMap<String, ContainerBean>) {
        // The caller's map object is stored without copying, unlike in updatePopWindows, so later
        // edits the caller makes to t show up through getRNInterceptMap.
        RNInterceptMap = t
        model.RNInterceptMap = t
    }

    fun getPayPopMap(): MutableMap<String, PayPopBean> {
        return payPopMap
    }
    fun setPayPopMap(t: MutableMap<String, PayPopBean>) {
        // As with the RN intercept map, the caller's own map object is kept in both places.
        payPopMap = t
        model.payPopMap = t
    }



    /**
     * The popups the server sent with the config, by scene ("paySuccessNew" ...).
     */
    fun getPopWindowMap(): MutableMap<String, CommonPopWindow> {
        return popWindowMap
    }

    /**
     * Keeps the popups of a fresh config; a config without popups leaves the kept ones.
     */
    fun updatePopWindows(t: Map<String, CommonPopWindow>?) {
        // A null argument keeps the current map, but an empty map replaces it:
        // updatePopWindows(emptyMap()) makes getPopWindowMap() return an empty map.
        t ?: return
        // toMutableMap copies the entries into a new map, so the caller's map is not held. The
        // same new map object is then given to both the cached field and model.
        popWindowMap = t.toMutableMap()
        model.popWindowMap = popWindowMap
    }

    fun getPayVersion(): Int {
        return payVersion
    }

    fun setPayVersion(t: Int) {
        payVersion = t
        model.payVersion = t
    }

    fun getHybridWebFlag(): Int {
        return hybridWebFlag
    }

    /**
     * Any Int is accepted. The flag is only stored here, and its meaning is decided by whoever
     * reads it.
     */
    fun setHybridWebFlag(t: Int) {
        hybridWebFlag = t
        model.hybridWebFlag = t
    }

    fun getNewYearActivityWorkHint() :Boolean{
        return newYearActivityWorkHint
    }
    fun setNewYearActivityWorkHint(t:Boolean){
        newYearActivityWorkHint = t
        model.newYearActivityWorkHint = t
    }
    fun getShowUploadTime() :Long{
        return showUploadTime
    }
    /**
     * The time is stored as a Long without checks, so a value of 0 is kept like any other value.
     */
    fun setShowUploadTime(t:Long){
        showUploadTime = t
        model.showUploadTime = t
    }

    fun getPayFailedShowQR() :Boolean{
        return payFailedShowQR
    }
    fun setPayFailedShowQR(t:Boolean){
        payFailedShowQR = t
        model.payFailedShowQR = t
    }

    fun getStudyReportStainTime() : String{
        return studyReportStainTime
    }
    fun setStudyReportStainTime(t:String){
        studyReportStainTime = t
        model.studyReportStainTime = t
    }

    fun setStagy(s: String) {
        stagy = s
    }

    // 取当前登录用户的信息，未登录时为空串
    fun getStagy(): String {
        return AuthManager.instance.userInfo?.stagyInfo?.stagy ?: ""
    }

    fun getUseMemoryGame2D(): Boolean {
        return useMemoryGame2D
    }

    fun setUseMemoryGame2D(t: Boolean) {
        // Stored together with memoryGameOsVersion, but neither setter reads or changes the other
        // value.
        useMemoryGame2D = t
        model.useMemoryGame2D = t
    }

    /**
     * 获取2d回忆游戏系统版本
     */
    fun getMemoryGameOsVersion(): String {
        return memoryGameOsVersion
    }

    /**
     * 设置2d回忆游戏系统版本
     */
    fun setMemoryGameOsVersion(memoryGameOsVersion: String) {
        this.memoryGameOsVersion = memoryGameOsVersion
        model.memoryGameOsVersion = memoryGameOsVersion
    }

    fun getVodFlag(): Int {
        return vodFlag
    }

    /**
     * The VOD switch is kept as an Int in both places with no range check.
     */
    fun setVodFlag(t: Int) {
        vodFlag = t
        model.vodFlag = t
    }

    fun getSharePoemCardPopTime(): String {
        return sharePoemCardPopTime
    }

    /**
     * This and the other share-popup times are separate strings. Setting one leaves the others
     * untouched.
     */
    fun setSharePoemCardPopTime(t: String) {
        sharePoemCardPopTime = t
        model.sharePoemCardPopTime = t
    }

    fun getIntroduceShowPopTime(): String {
        return introduceShowPopTime
    }
    fun setIntroduceShowPopTime(t: String) {
        introduceShowPopTime = t
        model.introduceShowPopTime = t
    }

    fun getSharePoemCardPayGuideTime(): String {
        return sharePoemCardPayGuideTime
    }

    fun setSharePoemCardPayGuideTime(t: String) {
        sharePoemCardPayGuideTime = t
        model.sharePoemCardPayGuideTime = t
    }

    fun getIntroduceMemberCount(): Int {
        return introduceMemberCount
    }
    fun setIntroduceMemberCount(t: Int) {
        // The member count is stored as given, with no lower or upper bound.
        introduceMemberCount = t
        model.introduceMemberCount = t
    }

    fun getSharePoemCardPopCardTime(): String {
        return sharePoemCardPopCardTime
    }

    fun setSharePoemCardPopCardTime(t: String) {
        sharePoemCardPopCardTime = t
        model.sharePoemCardPopCardTime = t
    }

    fun getIntroduceFriendTime(): String {
        return introduceFriendTime
    }

    fun setIntroduceFriendTime(t: String) {
        introduceFriendTime = t
        model.introduceFriendTime = t
    }

      fun getFinishCoursePunchClock(): String = finishCoursePunchClock

      fun setFinishCoursePunchClock(v : String){
          finishCoursePunchClock = v
          model.finishCoursePunchClock = v
      }

    fun getVodDefinitionUserChanged(): String {
        return vodDefinitionUserChanged
    }

    /**
     * The user's manual choice and the server-control level are stored separately; setting one
     * does not reset the other.
     */
    fun setVodDefinitionUserChanged(t: String) {
        vodDefinitionUserChanged = t
        model.vodDefinitionUserChanged = t
    }

    fun getVodLevelControlByServer(): Int {
        return vodLevelControlByServer
    }

    /**
     * Any Int level is stored, zero and negative included, in both the copy and model.
     */
    fun setVodLevelControlByServer(level: Int) {
        vodLevelControlByServer = level
        model.vodLevelControlByServer = level
    }

    fun getMemoryWalkThroughPosition(): Int {
        return memoryWalkThroughPosition
    }

    fun setMemoryWalkThroughPosition(memoryWalkThroughPosition: Int) {
        this.memoryWalkThroughPosition = memoryWalkThroughPosition
        // The position is stored without any bounds check against the number of steps.
        model.memoryWalkThroughPosition = memoryWalkThroughPosition
    }

    /**
     * 获取游客用户信息
     */
    fun getVisitor(): UserInfo {
        return visitor
    }

    /**
     * 设置游客用户信息
     */
    fun setVisitor(visitor: UserInfo) {
        this.visitor = visitor
        model.visitor = visitor
    }

    fun getApps(): Boolean {
        return apps
    }

    fun setApps(apps: Boolean) {
        this.apps = apps
        // reportLoveReadValue follows apps here in memory only; model.reportLoveRead is written
        // only by setReportLoveRead. For example, setReportLoveRead(false) followed by
        // setApps(true) makes getReportLoveRead() return true.
        reportLoveReadValue = apps
        model.apps = apps
    }

    fun getReportLoveRead():Boolean{
        // Starts from model.apps, not model.reportLoveRead, and after that returns whichever of
        // setApps or setReportLoveRead ran last.
        return reportLoveReadValue
    }

    fun setReportLoveRead(b: Boolean){
        reportLoveReadValue = b
        // Updates the stored value and the in-memory value together, but leaves apps unchanged.
        model.reportLoveRead = b
    }

    // 评测开关
    fun getFeatuteEvaluatingSwtich():Boolean = featuteEvaluatingSwtich

    fun setFeatuteEvaluatingSwtich(flag:Boolean){
        featuteEvaluatingSwtich = flag
        // The switch is written through to model, so it keeps the same value as the cached copy
        // read by the getter.
        model.featuteEvaluatingSwtich = flag
    }

    fun getTrySeeDuration(): Int {
        return trySeeDuration
    }

    fun setTrySeeDuration(t: Int) {
        // Any Int is accepted, zero or negative included. No range is enforced before the trial
        // duration is stored.
        trySeeDuration = t
        model.trySeeDuration = t
    }

}
