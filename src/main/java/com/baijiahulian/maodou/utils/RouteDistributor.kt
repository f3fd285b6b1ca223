package com.baijiahulian.maodou.utils

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.channel.ChannelValidator
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.home2.SharePomCardActivityManager
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.wxapi.WXSkip
import com.blankj.utilcode.util.AppUtils
import com.meituan.android.walle.WalleChannelReader
import org.json.JSONObject

/**
 * 路由分发器
 * 1.app内页面跳转分发
 *   编写方法 distribute
 * 2.路由跳转通用方法 route to app page
 *   编写方法 navigateRoute
 * 3.h5页面跳转
 *  编写方法 navigateUrl
 * 4.活动课跳转
 *  编写方法 goToActivityCourse
 * 5.微信小程序跳转
 *  编写方法 goToWxMiniApp
 * 6.判断包是否合法
 *  编写方法 isChannelValid
 */
class RouteDistributor private constructor() {

    /**
     * Null and "" count as blank. A whitespace-only string does not.
     */
    private fun isBlankString(s1: String?): Boolean {
        return s1 == null || s1?.length == 0
    }

    /**
     * An empty url opens nothing.
     */
    private fun openPayWebView(url: String) {
        if (!isBlankString(url)) {
            ARouter.getInstance().build("/ui/PayWebViewActivity").withString("url", url)
                .navigation()
        }
    }

    /**
     * 跳转页面
     * @param route 跳转地址
     * @param from 跳转来源
     */
    fun navigateRoute(route: String, from: String) {
        // bundleId stays empty unless the entry name is "download" or "downloadIdiom", so other
        // entry names always open the RN page.
        var bundleId = ""
        // RN routes look like "/rn/base/RNBaseActivity_entryName". Splitting on "_" gives the page
        // path in list[0] and the entry name in list[1]. Anything after a second underscore is
        // ignored.
        if (route.contains("/rn/base/RNBaseActivity")) {
            //rn跳转 /rn/base/RNBaseActivity_entryName
            val list = route.split("_")
            // Without an underscore there is no entry name, so the route falls through to plain
            // navigation below.
            if (list.size > 1) {
                when (list[1]) {
                    "download" -> {
                        bundleId = "com.gaotu.maodou.poetry"
                    }
                    "downloadIdiom" -> {
                        bundleId = "com.ixtavan.maodouloveidiom"
                    }
                }
                // If the standalone app for this entry is installed, it is launched instead of the
                // RN page.
                if (AppInstallUtils.checkAppInstalled(AppConfig.getContext(), bundleId) && !isBlankString(bundleId)) {
                    AppUtils.launchApp(bundleId)
                    XLog.debug(TAG, "launchApp $bundleId")
                } else {
                    ARouter.getInstance().build(list[0])
                        .withString("entryName", list[1])
                        .withString("appfrom", from).navigation()
                }
                // Return so the generic navigation below does not open a second page.
                return
            }
        }
        // Only routes starting with "/" are navigated. Anything else is silently ignored.
        if (!isBlankString(route) && route.startsWith("/")) {
            //app内原生组件跳转
            ARouter.getInstance().build(route).navigation()

        }
    }

    /**
     * 跳转h5
     * @param url 跳转地址
     */
    fun navigateUrl(url: String) {
        // Once the share activity is finished, the RN "shareMap" page replaces the web page.
        if (url.contains("newinvite/shareActivity")) {
            if (SharePomCardActivityManager.getInstance().isShareActivityFinish) {
                ARouter.getInstance().build("/rn/base/RNBaseActivity")
                    .withString("entryName", "shareMap").navigation()
            } else {
                openPayWebView(url)
            }
        } else if (url.contains("phaseStudyReport")) {
            ARouter.getInstance()
                .build("/ui/MaodouLovePoemStudyReportWebViewActivity")
                .withString("report_url", url).navigation()
        } else {
            //后续就都是h5
            openPayWebView(url)
        }
    }


    /**
     * 跳转活动课
     * @param route 跳转地址
     * @param courseBean 课程数据
     * @param activityCardSource 活动卡来源
     */
    fun goToActivityCourse(
        route: String,
        courseBean: CommonRouteDialogBean?,
        activityCardSource: String?
    ) {
        // Both the bean and its courseInfo are required. Without them nothing is opened.
        val info = courseBean?.courseInfo
        if (courseBean == null || info == null) {
            XLog.debug(TAG, "bean?.courseInfo == null")
            return
        }
        // The course id is recorded in CourseManager before the page is opened.
        CourseManager.instance.courseId = info.courseId
        //活动课详情跳转
        ARouter.getInstance().build(route).withInt("course_id", info.courseId)
            .withInt("course_week_id", info.courseWeekId).withInt("week_type", 0)
            .withLong("course_version", info.courseVersion).withString("course_title", info.courseTitle)
            .withString("course_session_name", info.courseSessionName).withString("course_url", info.courseUrl)
            .withString("companion object", activityCardSource)
            .withInt("activity_id", courseBean.activityId).navigation()

    }

    /**
     * 跳转微信小程序
     * @param route 跳转地址
     * @param miniEnv 小程序环境
     * @param miniAppKey 小程序id
     * @param act 当前activity
     */
    fun goToWxMiniApp(route: String, miniEnv: Int, miniAppKey: String, act: FragmentActivity) {
        if (!isBlankString(route)) {
            // The user id goes on as an "&userId=" query parameter, so the route must already
            // carry a query string.
            WXSkip.skipToWeChatMiniProgram(
                route + "&userId=${AuthManager.instance.uid}",
                miniEnv, miniAppKey, act
            )
        }
    }

    /**
     *
     * 判断包是否合法
     *@return true合法 false 不合法
     */
    fun isChannelValid(): Boolean {
        // A missing channel becomes "" and is still passed to the validator.
        val channel = WalleChannelReader.getChannel(MainApplication.instance) ?: ""
        val validPkg = ChannelValidator.isValid(channel, MainApplication.instance.applicationContext)
        XLog.debug(TAG, "channel $channel  ret : $validPkg")
        return validPkg

    }

    /**
     * 跳转分发方法
     * @param data 跳转json数据
     * @param act 当前activity
     */
    fun distribute(data: String?, act: FragmentActivity) {
        XLog.debug(TAG, "data:$data")
        // Null data does nothing. Malformed JSON makes the JSONObject constructor throw
        // JSONException.
        data ?: return
        val json = JSONObject(data)
        //跳转类型
        val type = json.optInt("to")
        //app内路由
        val route = json.optString("route")
        //h5链接
        val url = json.optString("url")
        //小程序跳转环境
        val miniEnv = json.optInt("miniEnv")
        //微信原始的 小程序 app id
        val miniAppKey = json.optString("miniAppKey")
        //跳转来源
        val entranceMode = json.optString("entranceMode","unknown")
        // "to" values: 0 does nothing, 1 is an in-app route, 2 is a WeChat mini program, 3 is an
        // in-app web page, 4 is the channel check. A missing "to" reads as 0. A missing
        // entranceMode reads as "unknown".
        when (type) {
            0 -> {
                XLog.debug(TAG, "TO_DEFAULT")

            }
            1 -> {
                XLog.debug(TAG, "app跳转")
                navigateRoute(route, entranceMode)
            }
            2 -> {
                XLog.debug(TAG, "app跳转微信")
                goToWxMiniApp(route, miniEnv, miniAppKey, act)
            }
            3 -> {
                XLog.debug(TAG, "app跳转端内h5")
                openPayWebView(url)
            }
            4 -> {
                isChannelValid()
            }
            else -> {
                XLog.debug(TAG, "其他")
            }
        }
    }

    companion object {
        const val TAG = "RouteDistributeUtils"
        /**
         * Eager singleton, created when the companion object is first used.
         */
        val instance = RouteDistributor()
    }

}
