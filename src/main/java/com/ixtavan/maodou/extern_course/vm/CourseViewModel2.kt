/*
 * Decides whether a course's resource package must be fetched, then downloads the zip, unpacks it,
 * records where it lives and exposes the course's sessions as a list. The caller fills
 * courseBaseInfo first, because startDownload and handleResource both read it when they are
 * called. checkCourse reports its verdict through downloadState. startDownload exposes download
 * progress through downloadProgress. handleResource expects the zip at zipPath, and after
 * unpacking it calls loadCourseV2, which posts the sessions to courseList. CourseManagerV3 is
 * shared state: it holds each course's path, version and in-memory cache, keyed by course name.
 */
package com.ixtavan.maodou.extern_course.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.maodou.extern_course.api.CourseApi
import com.ixtavan.maodou.extern_course.api.VodApi
import com.ixtavan.maodou.extern_course.storage.MMKVHolder
import com.ixtavan.maodou.extern_course.data.CourseBaseInfo
import com.ixtavan.maodou.extern_course.data.CourseSessionV2
import com.ixtavan.maodou.extern_course.data.vo.CourseStatusV2
import com.ixtavan.maodou.extern_course.data.vo.SessionStatusV2
import com.ixtavan.maodou.extern_course.manager.CourseManagerV3
import com.ixtavan.maodou.extern_course.manager.CourseResourceV3
import com.baijiahulian.maodou.utils.ZipUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseViewModel : ViewModel() {

    /**
     * Set through value rather than postValue, so checkCourse must run on the main thread.
     */
    val downloadState = MutableLiveData<Int>() // 课程预下载完成 = 1, 需要下载 = 2

    /**
     * Null until startDownload runs, and replaced by a new LiveData on every call, so observers
     * must subscribe again after each start.
     */
    var downloadProgress: LiveData<DownloadUtil.DownloadState>? = null

    var courseBaseInfo = CourseBaseInfo()

    val courseList = MutableLiveData<List<CourseSessionV2>>()

    companion object {
        const val TAG = "ExternCourseViewModel"
    }

    private val courseApi: CourseApi by lazy {
        RetrofitClient.instance.createService(CourseApi::class.java)
    }

    private val vodApi: VodApi by lazy {
        RetrofitClient.instance.createService(VodApi::class.java)
    }

    /**
     * The result is 1 only when both the stored version matches and the cached url equals url. A
     * version mismatch also deletes the course directory. A matching version with a different url
     * keeps the files but still yields 2.
     */
    fun checkCourse(name: String, newVersion: Long, url: String) {
        // 本地是否有资源缓存
        val checkVersion = CourseManagerV3.checkVersion(name, newVersion)
        if (!checkVersion) {
            // 删除课程根目录
            FileUtils.delete(CourseManagerV3.getCoursePath(name))
        }
        // 读取已缓存资源的地址
        val currentResUrl = MMKVHolder.instance.decodeString("course_res_url")
        // The "course_res_url" key is only read in this class, never written.
        if (checkVersion && currentResUrl == url) {
            //课程预下载完成
            downloadState.value = 1
        } else {
            //需要下载
            downloadState.value = 2
        }
    }

    /**
     * 下载资源 zip，下载进度保存在 downloadProgress 中。
     */
    suspend fun startDownload() {
        XLog.d(TAG, "START DOWNLOAD $courseBaseInfo")
        val zipPath = courseBaseInfo.zipPath
        val url = courseBaseInfo.url
        // The download runs here, on the caller's thread; its states are posted as they come, a
        // failure as progress 0 with status -1.
        val download = MutableLiveData<DownloadUtil.DownloadState>()
        // A null zipPath is passed on as an empty string.
        DownloadUtil.download(url, zipPath ?: "").subscribe({ download.postValue(it) },
            { download.postValue(DownloadUtil.DownloadState(0, DownloadUtil.STATUS_FAILED)) })
        downloadProgress = download
    }

    /**
     * 从资源zip到解压当前课程资源
     */
    suspend fun handleResource() {
        XLog.d(TAG, "handleResource $courseBaseInfo")
        val zipPath = courseBaseInfo.zipPath ?: ""
        // Every ".zip" in the path is removed, so /a/b/c.zip unpacks into /a/b/c; a null zipPath
        // makes both paths empty.
        val unzipCoursePath = courseBaseInfo.zipPath?.replace(".zip", "") ?: ""
        val name = courseBaseInfo.name ?: ""
        val version = courseBaseInfo.version
        val coursePath = withContext(Dispatchers.IO) { unZipRecourse(zipPath, unzipCoursePath) }
        // The course is cached and its path and version are stored before loadCourseV2 runs, so
        // that call finds it in the memory cache.
        cacheCourse(name, coursePath)
        CourseManagerV3.setCoursePath(name, coursePath)
        CourseManagerV3.setCourseVersion(name, version)

        loadCourseV2(name)
    }

    /**
     * The zip is deleted after unpacking; the return value is the first subdirectory in listFiles
     * order, or the destination itself, e.g. /a/b/c/lesson, or /a/b/c if it has no folders.
     */
    private fun unZipRecourse(sourceFilePath: String, destinationPath: String): String {
        val source = File(sourceFilePath)
        XLog.d(TAG, "unZipRecourse start")
        ZipUtils.unzip(source, destinationPath)
        source.delete()
        XLog.d(TAG, "unZipRecourse end $destinationPath")
        // 取解压目录下的第一个文件夹作为课程目录
        return File(destinationPath).listFiles()?.firstOrNull { it.isDirectory }?.absolutePath ?: destinationPath
    }

    private fun cacheCourse(courseId: String, coursePath: String) {
        val courseResource = CourseResourceV3(coursePath)
        CourseManagerV3.addCache(courseId, courseResource)
    }

    /**
     * 加载当前目录的资源为list
     */
    suspend fun loadCourseV2(name: String) {
        XLog.d(TAG, "loadCourse")
        XLog.d(TAG, "先从内存加载 :$name")

        var courseResource: CourseResourceV3? = CourseManagerV3.getCourseFromCache(name)

        if (courseResource == null) {
            XLog.d(TAG, "从文件加载 :$name")
            val coursePath = CourseManagerV3.getCoursePath("$name")
            XLog.d(TAG, "从文件加载 coursePath :$coursePath")

            // Throws when no path has been stored for this name.
            courseResource = CourseResourceV3(coursePath!!)
            XLog.d(TAG, "从文件加载 courseResource:$courseResource")

            CourseManagerV3.addCache(name, courseResource)
        }

        val courseList = getCourseSessionV2(courseResource, HashMap())
        this.courseList.postValue(courseList)
    }

    /**
     * Builds one entry per course, whose status holds one SessionStatusV2 per session id, in the
     * same order as the model's lists.
     */
    private fun getCourseSessionV2(courseResource: CourseResourceV3, map: HashMap<String, CourseStatusV2>): List<CourseSessionV2> {
        val localTotalCourses = courseResource.courseModel.courseInfoList
        val courseSessions = localTotalCourses.map {
            val courseStatus = CourseStatusV2()

            val sessions = it.sessionList
            sessions.forEach {
                val sessionStatus = SessionStatusV2(it.id)
                courseStatus.sessions.add(sessionStatus)
            }

            // The numeric course id becomes a string.
            CourseSessionV2(it.id.toString(), it.courseName, courseStatus)
        }
        val list = courseSessions.toMutableList()
        XLog.d(TAG, "courseList:$list")
        return list
    }

}
