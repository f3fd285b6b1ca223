package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class WelfareDelegate {
    fun doActionByRoute(params: ReadableMap, context: Context) {
        val jumpType = if (params.hasKey("jumpType")) params.getInt("jumpType") else 0
        val img = if (params.hasKey("img")) params.getString("img").orEmpty() else ""
        val androidRoute =
            if (params.hasKey("androidRoute")) params.getString("androidRoute")
                .orEmpty() else ""
        val directUrl =
            if (params.hasKey("directUrl")) params.getString("directUrl").orEmpty() else ""
        val activityId =
            if (params.hasKey("activityId")) params.getInt("activityId") else 0
        val activityName =
            if (params.hasKey("activityName")) params.getString("activityName").orEmpty() else ""
        val parentVerify =
            if (params.hasKey("parentVerify")) params.getInt("parentVerify") else 2
        XLog.instance.debug(TAG, "showParentVerify ：$parentVerify")
        var commonRouteDialogBean: CommonRouteDialogBean? = null
        if (params.hasKey("courseInfo")) {
            XLog.instance.debug(TAG, "包含courseInfo")
            val map = params.getMap("courseInfo")
            var courseInfo: CourseInfo? = null
            val courseId: Int = map?.getInt("courseId") ?: 0
            val weekCourseId: Int = map?.getInt("weekCourseId") ?: 0
            val resourceVersion: Long = map?.getDouble("resourceVersion")?.toLong() ?: 0L
            val courseName: String = map?.getString("courseName").orEmpty()
            val courseTypeName: String = map?.getString("courseTypeName").orEmpty()
            val resourceUrl: String = map?.getString("resourceUrl").orEmpty()
            courseInfo = CourseInfo(
                courseWeekId = weekCourseId,
                courseId = courseId,
                courseTitle = courseName,
                courseSessionName = courseTypeName,
                courseUrl = resourceUrl,
                courseVersion = resourceVersion
            )
            XLog.instance.debug(TAG, "courseInfo:$courseInfo")
            commonRouteDialogBean = CommonRouteDialogBean().also {
                it.imgUrl = img
                it.url = directUrl
                it.activityId = activityId
                it.entranceMode = activityName
                it.courseInfo = courseInfo
                it.route = androidRoute
                it.showParentVerify = parentVerify
            }
        } else {
            XLog.instance.debug(TAG, "不包含courseInfo")
            commonRouteDialogBean = CommonRouteDialogBean().also {
                it.imgUrl = img
                it.url = directUrl
                it.activityId = activityId
                it.entranceMode = activityName
                it.courseInfo = null
                it.route = androidRoute
                it.showParentVerify = parentVerify
            }
        }

        XLog.instance.debug(TAG, "activity $commonRouteDialogBean")
        val commonRouteDialog =
            ARouter.getInstance().build("/dialog/routeDialog")
                .withSerializable("can_buy_bean", commonRouteDialogBean)
                .navigation() as BaseDialogFragment<*>

        if (context is AppCompatActivity) {
            commonRouteDialog.show(
                context.supportFragmentManager,
                "rnDialog"
            )
        }
    }

    @ReactMethod
    fun showBuyPopup(objectP: ReadableMap?, context: Activity?) {
        XLog.instance.debug(TAG, "showBuyPopup is called objectP:$objectP context:$context")
        val parentVerify =
            if (objectP?.hasKey("parentVerify") == true) objectP.getInt("parentVerify") else 2
        XLog.instance.debug(TAG, "showParentVerify ：$parentVerify")
        val courseId: Int = objectP?.getInt("id") ?: 0
        val jumpType: Int = objectP?.getInt("to") ?: 0
        val img: String = objectP?.getString("imgUrl").orEmpty()
        val directUrl: String = objectP?.getString("link").orEmpty()
        val route: String = objectP?.getString("route").orEmpty()
        val entranceMode: String = objectP?.getString("entranceMode").orEmpty()
        val voiceUrl: String = objectP?.getString("voiceUrl").orEmpty()
        val sceneType: String = objectP?.getString("sceneType") ?: "1"
        val activityId: Int = objectP?.getInt("activityId") ?: 0
        val closeButtonDisplay: Int = objectP?.getInt("closeButtonDisplay") ?: 0
        val mediaUrl: String = objectP?.getString("mediaUrl").orEmpty()
        val source: Int = objectP?.getInt("source") ?: 0
        val mediaType: Int = objectP?.getInt("mediaType") ?: 0
        val commonRouteDialogBean = CommonRouteDialogBean().also {
            it.imgUrl = img
            it.url = directUrl
            it.entranceMode = entranceMode
            it.voiceUrl = voiceUrl
            it.activityId = activityId
            it.route = route
            it.videoUrl = mediaUrl
            it.mediaType = mediaType
            it.closeButton = closeButtonDisplay
            it.showParentVerify = parentVerify
        }
        context?.runOnUiThread {
            val commonRouteDialog =
                ARouter.getInstance().build("/dialog/routeDialog")
                    .withSerializable("can_buy_bean", commonRouteDialogBean)
                    .navigation() as BaseDialogFragment<*>

            if (context is AppCompatActivity) {
                commonRouteDialog.show(
                    context.supportFragmentManager,
                    "rnDialog"
                )
            }
        }
    }

    companion object {
        const val TAG = "WelfareDelegate"
    }
}
