/*
 * Holds process-wide mutable state in a companion object: course titles and report ids, video
 * URLs, poem scores, and per-session caches. Every field lives in memory here, except
 * parentVideoUrl, which passes both its get and its set through to AppDataCache. The add-teacher
 * dialog helpers share dialogShownUsers, keyed by the current AuthManager user id. Once the record
 * call has run for a user, later checks for that user return true until the process ends. The SVIP
 * check reads the VIP state from ConfigManager on each call instead of caching it.
 */
package com.baijiahulian.maodou.utils

import android.text.SpannableStringBuilder
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.data.PoemScore

class Constants {
    companion object {

        // 购买链接
        var buyLink: String = ""

        /** Whether the companion reading app (毛豆爱阅读) is installed. */
        fun isInstallRead(): Boolean = AppInstallUtils.isAppInstalled(AppConfig.getContext(), "com.gaotu.maodou.poetry")

        // 展示过添加老师弹窗的用户
        val dialogShownUsers = mutableSetOf<String>()

        // 本次进课后已展示过的剪贴板内容
        private val clipboardShown = mutableSetOf<String>()
        /**
         * Returns the live set itself, so any additions or removals a caller makes change the
         * cache that every caller shares.
         */
        fun clipboardShownCache(): MutableSet<String> = clipboardShown

        /**
         * Only checks; it records nothing, so call recordAddTeacherDialogShow after showing the
         * dialog.
         */
        fun addTeacherDialogShown(): Boolean {
            return dialogShownUsers.contains(AuthManager.instance.userId)
        }
        /**
         * Adding an id already in the set leaves it unchanged, so repeated calls are harmless.
         */
        fun recordAddTeacherDialogShow() {
            dialogShownUsers.add(AuthManager.instance.userId)
        }

        var courseVersion = 0L

        var Html_study_report = "studyreport"
        var Html_pay = "pay/productDetails"
        var Html_parent = "parents"
        var Html_works = "works"

        var teacherVideoUrl: String = ""

        /** The parent video the study reports play after the preview: the one the home keeps. */
        var parentVideoUrl: String
            get() = AppDataCache.parentVideoUrl
            set(value) { AppDataCache.parentVideoUrl = value }
        var parentBuyVideoUrl: String = ""

        /**
         * 课程标题
         */
        var courseTitle: String = ""

        /**
         * 课程标题，用来上报用
         */
        var courseTitleForReport: String = ""

        /**
         * 不含课程id的课程标题
         */
        var courseTitleWithOutCourseId: String = ""

        /** The page id errors on a course page are reported with. */
        var pageIDDemo: String = ""

        /**
         * 节次标题，用来上报用
         */
        var sessionTitleForReport: String = ""
        var magicStoneNumber = 0

        var isFirstLogin: Boolean = false

        // 魔法石是否已经达到上限
        var isMagicStoneUpToLimit: Boolean = false

        // 训练营学员：魔法石已到上限，答题上报不再加魔法石
        var trainCamp: Boolean = false


        /**
         * 读诗的评分情况
         */
        var readPoemPoetry: LinkedHashMap<Int, PoemScore> = linkedMapOf()
        /**
         * recitePoemPoetryScore is stored separately and is never recomputed from this list here.
         */
        var recitePoemPoetry: List<PoemScore> = arrayListOf()
        var recitePoemPoetryScore = 0
        var readInstalled: Boolean = false

        /**
         * 读诗结果
         */
        var readPoemResult: SpannableStringBuilder = SpannableStringBuilder("")

        var recordAudioDuringMap = hashMapOf<Int, Long>()

        // VIP 状态为 2 或 3 时视为超级会员
        fun isSVIP(): Boolean = (ConfigManager.instance.getVipState().let {
            // A state of 2 or 3 gives true; any other value, such as 0 or 1, gives false.
            it == 2 || it == 3
        })

    }

}
