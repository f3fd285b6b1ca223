/*
 * Turns parameter maps coming from React Native into a CommonRouteDialogBean and shows the dialog
 * registered at the /dialog/routeDialog route with that bean. doActionByRoute reads route, image,
 * link, activity and optional course fields. showBuyPopup reads a different key set that includes
 * media and close-button fields. Both pass the bean under the can_buy_bean key, cast the routed
 * object to BaseDialogFragment and show it with the tag rnDialog, but only when the context is an
 * AppCompatActivity. The class keeps no state between calls.
 */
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
    /**
     * A missing key falls back to a default: 0 for numbers, an empty string for text, and 2 for
     * parentVerify. Everything runs on the calling thread, unlike showBuyPopup, which moves its
     * dialog work onto the UI thread.
     */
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
        // The course block is built only when courseInfo is present. A null nested map yields zero
        // ids, a zero version and empty strings.
        if (params.hasKey("courseInfo")) {
            XLog.instance.debug(TAG, "包含courseInfo")
            val map = params.getMap("courseInfo")
            var courseInfo: CourseInfo? = null
            val courseId: Int = map?.getInt("courseId") ?: 0
            val weekCourseId: Int = map?.getInt("weekCourseId") ?: 0
            // The value is read as a double and truncated to a Long, e.g. 12.9 becomes 12.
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
            // The two branches differ only in courseInfo. Every other bean field gets the same
            // value in both.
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
        // navigation() returns a plain object, so this cast fails if the route does not resolve to
        // a BaseDialogFragment.
        val commonRouteDialog =
            ARouter.getInstance().build("/dialog/routeDialog")
                .withSerializable("can_buy_bean", commonRouteDialogBean)
                .navigation() as BaseDialogFragment<*>

        // With any other Context, the dialog is created but never shown.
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
        val courseId: Int = if (objectP?.hasKey("id") == true) objectP.getInt("id") else 0
        val jumpType: Int = if (objectP?.hasKey("to") == true) objectP.getInt("to") else 0
        val img: String = if (objectP?.hasKey("imgUrl") == true) objectP.getString("imgUrl").orEmpty() else ""
        val directUrl: String = if (objectP?.hasKey("link") == true) objectP.getString("link").orEmpty() else ""
        val route: String = if (objectP?.hasKey("route") == true) objectP.getString("route").orEmpty() else ""
        val entranceMode: String = if (objectP?.hasKey("entranceMode") == true) objectP.getString("entranceMode").orEmpty() else ""
        val voiceUrl: String = if (objectP?.hasKey("voiceUrl") == true) objectP.getString("voiceUrl").orEmpty() else ""
        // sceneType defaults to "1" both when the key is missing and when its value is null.
        val sceneType: String = if (objectP?.hasKey("sceneType") == true) objectP.getString("sceneType") ?: "1" else "1"
        val activityId: Int = if (objectP?.hasKey("activityId") == true) objectP.getInt("activityId") else 0
        val closeButtonDisplay: Int = if (objectP?.hasKey("closeButtonDisplay") == true) objectP.getInt("closeButtonDisplay") else 0
        val mediaUrl: String = if (objectP?.hasKey("mediaUrl") == true) objectP.getString("mediaUrl").orEmpty() else ""
        val source: Int = if (objectP?.hasKey("source") == true) objectP.getInt("source") else 0
        val mediaType: Int = if (objectP?.hasKey("mediaType") == true) objectP.getInt("mediaType") else 0
        // The key names differ from doActionByRoute's: link fills url, mediaUrl fills videoUrl,
        // and closeButtonDisplay fills closeButton.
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
        // Routing and showing happen inside runOnUiThread on the given activity, so the method can
        // be called from a non-UI thread.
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
