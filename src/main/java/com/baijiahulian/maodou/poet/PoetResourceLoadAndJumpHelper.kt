package com.baijiahulian.maodou.poet

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseItemData
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.ixtavan.maodou.extern_course.CourseFileConfig
import kotlinx.coroutines.MainScope
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Takes a chosen theme to the talk: asks for the microphone first, then loads the theme's course
 * package (downloaded and unpacked once per version by CourseResourceLoadManager) and hands the
 * screen the key of the loaded course, or a message when the load failed or was refused.
 */
object PoetResourceLoadAndJumpHelper {
    private const val TAG = "PoetResourceLoadAndJumpHelper"

    /** Callbacks reach the screen on the main thread. */
    val scope = MainScope()

    /**
     * The download listeners are held weakly by the download task and the callbacks weakly by the
     * listeners, so the loads running are kept here until they end.
     */
    private val running = ConcurrentHashMap<String, Pair<LoadCallback, FileDownloadListener>>()

    fun loadAndJump(
        activity: FragmentActivity,
        poetItem: AIPoetItemData,
        courseItem: AIPoetCourseItemData,
        listener: ILoadAndJumpStatusListener
    ) {
        val callback = object : LoadCallback {
            private var started = false
            override fun onProgress(process: Int) {
                if (!started) {
                    started = true
                    listener.onLoadStart()
                }
                listener.onLoading(process)
            }

            override fun onLoaded(success: Boolean) {
                listener.onLoadFinish(success)
            }

            override fun onResult(errMsg: String?, jumpData: String?) {
                running.remove(courseItem.packageName)
                listener.onJump(errMsg, jumpData)
            }
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            jumpToTalk(poetItem, courseItem, callback)
            return
        }
        CommonDialog.Builder(activity)
            .setTitle("需要麦克风")
            .setMessage("和诗人聊天要用麦克风听你说话")
            .setConfirmText("好的")
            .setCancelText("不了")
            .setOnConfirmClickListener(AudioPermissionConfirmListener(activity, callback, poetItem, courseItem))
            .setOnCancelClickListener(CancelDialogListener(callback))
            .build()
            .show()
    }

    fun jumpToTalk(poetItem: AIPoetItemData, courseItem: AIPoetCourseItemData, callback: LoadCallback) {
        XLog.debug(TAG, "jumpToTalk poet=${poetItem.name} course=${courseItem.packageName}")
        val info = CourseBaseInfo(
            courseId = courseItem.id.toInt(),
            url = courseItem.resourceUrl,
            zipPath = CourseFileConfig.getCourseDir() + courseItem.packageName + ".zip",
            courseKey = courseItem.packageName,
            version = courseItem.version
        )
        // a package of this version unpacked before opens at once
        if (CourseManagerV3.getCourseFromCache(info.courseKey) != null &&
            CourseManagerV3.getCourseVersion(info.courseKey) == info.version
        ) {
            callback.onLoaded(true)
            callback.onResult(null, info.courseKey)
            return
        }
        val task = CourseResourceLoadManager.getCourseResourceDownloadTask(info.courseKey, info.zipPath, info.url, info.version)
        if (task == null) {
            DownloadFailureNotifier(WeakReference(callback))()
            return
        }
        val progressListener = DownloadProgressListener(WeakReference(callback), info)
        running[info.courseKey] = callback to progressListener
        File(info.zipPath).parentFile?.mkdirs()
        task.addFileDownloadListener(progressListener)
        callback.onProgress(0)
        task.start()
    }

    /** Tells that the talk needs the microphone, which can be granted in the app's settings. */
    fun showPermissionDialog(activity: FragmentActivity, tag: String) {
        XLog.debug(TAG, "showPermissionDialog $tag")
        CommonDialog.Builder(activity)
            .setTitle("没有麦克风权限")
            .setMessage("请在系统设置里允许使用麦克风，再来和诗人聊天")
            .setConfirmText("知道了")
            .build()
            .show()
    }
}
