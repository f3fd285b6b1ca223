package com.baijiahulian.maodou.course.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.course.CourseSessionUtil
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.data.CourseSessionV2
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.CourseStatusV2
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import io.reactivex.exceptions.CompositeException
import java.io.File
import java.io.FileNotFoundException

/**
 * The lesson list of a course: its package is downloaded and unpacked once per version, loaded
 * into CourseManagerV3's cache under the course key, and its entries are given the states the
 * server verifies. A package that is missing or can't be read ends loadCourse with a
 * CompositeException, which sends the screen back to its download view.
 */
class CourseViewModel(private val courseDataRepo: ICourseDataRepo) : BaseViewModel() {

    /** Whether the package of this version is unpacked and its course.json is there. */
    fun checkCourseExist(courseKey: String, version: Long): Boolean {
        val path = CourseManagerV3.getCoursePath(courseKey)
        val exists = !path.isNullOrEmpty() && File(path, "course.json").exists()
        return exists && CourseManagerV3.checkVersion(courseKey, version)
    }

    fun isDownloading(info: CourseBaseInfo): Boolean = DownloadUtil.isDownloading(info.url)

    /** The running download of the package, shared by everyone who asks for it. */
    fun getDownloadingTask(info: CourseBaseInfo): Observable<DownloadUtil.DownloadState>? = tasks[info.url]

    /** Downloads the package to its zip path and unpacks it when done. */
    fun downloadCourse(info: CourseBaseInfo): Observable<DownloadUtil.DownloadState> {
        tasks[info.url]?.let { return it }
        val task = DownloadUtil.downloadFile(info.url, info.zipPath)
            .doOnComplete {
                handleResource(info.zipPath, info.zipPath.replace(".zip", ""), info.courseKey, info.version)
            }
            .doFinally { tasks.remove(info.url) }
            .share()
        tasks[info.url] = task
        return task
    }

    /**
     * Unpacks the zip at zipPath into destPath and records where the course is (the folder that
     * holds course.json) and its version; the zip is deleted.
     */
    fun handleResource(zipPath: String, destPath: String, courseKey: String, version: Long) {
        val zip = File(zipPath)
        if (!zip.exists()) {
            XLog.d(TAG, "handleResource: no zip at $zipPath")
            return
        }
        val dest = File(destPath)
        dest.deleteRecursively()
        ZipUtils.unzip(zip, destPath)
        val root = dest.walkTopDown().firstOrNull { File(it, "course.json").exists() } ?: dest
        CourseManagerV3.setCoursePath(courseKey, root.absolutePath)
        CourseManagerV3.setCourseVersion(courseKey, version)
        zip.delete()
        XLog.d(TAG, "handleResource: $courseKey v$version at ${root.absolutePath}")
    }

    /** The resource of the course, read from its package the first time. */
    private fun courseResource(courseKey: String): CourseResourceV3 {
        CourseManagerV3.getCourseFromCache(courseKey)?.let { return it }
        val path = CourseManagerV3.getCoursePath(courseKey)
        if (path.isNullOrEmpty()) {
            throw CompositeException(FileNotFoundException("no package for $courseKey"))
        }
        val resource = try {
            CourseResourceV3(path)
        } catch (e: RuntimeException) {
            throw CompositeException(e)
        }
        CourseManagerV3.addCache(courseKey, resource)
        return resource
    }

    /** The lesson list of the course, each entry with the state the server gives it. */
    fun loadCourse(courseKey: String): Observable<List<CourseSession>> = Observable.fromCallable {
        courseResource(courseKey).courseModel.courses.map {
            CourseSession(it.id.toString(), it.name, it.type)
        }
    }.flatMap { list ->
        verifySession(courseResource(courseKey).courseModel.courseId).map { status ->
            CourseSessionUtil.updateSessionStatus(list, status)
            list
        }
    }

    /** The list of an activity course, each entry with its v2 state. */
    fun loadCourseV2(courseKey: String): Observable<List<CourseSessionV2>> = Observable.fromCallable {
        courseResource(courseKey).courseModel.courses.map {
            CourseSessionV2(it.id.toString(), it.name, it.type)
        }
    }.flatMap { list ->
        verifySessionV2(courseResource(courseKey).courseModel.courseId).map { status ->
            CourseSessionUtil.updateSessionStatusV2(list, status)
            list
        }
    }

    fun verifySession(courseId: Int): Observable<HashMap<String, CourseStatus>> =
        courseDataRepo.verifySession(AuthManager.instance.userId, courseId)

    fun verifySessionV2(courseId: Int): Observable<HashMap<String, CourseStatusV2>> =
        courseDataRepo.verifySessionV2(AuthManager.instance.userId, courseId)

    fun reportComeInCourse(courseId: Int): Observable<Any> = courseDataRepo.reportComeInCourse(courseId)

    /** The teacher video of the course, kept for the study report. */
    fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo> =
        courseDataRepo.fetchTeacherVideo(uid, courseId).doOnNext {
            Constants.teacherVideoUrl = it.videoUrl
        }

    fun updateStoneCount(): Observable<UserInfo> = courseDataRepo.updateStoneCount(AuthManager.instance.userId)

    fun deleteWork(opusIds: String): Observable<Any> = courseDataRepo.deleteWork(opusIds)

    fun checkWrite() = courseDataRepo.checkWrite()

    fun checkBubble() = courseDataRepo.checkBubble()

    fun checkGameCenter() = courseDataRepo.checkGameCenter()

    fun checkReviewClass() = courseDataRepo.checkReviewClass()

    fun checkReadPoem() = courseDataRepo.checkReadPoem()

    fun checkInterAction() = courseDataRepo.checkInteraction()

    companion object {
        private const val TAG = "CourseViewModel"

        /** The entry of an activity course that only records the voice. */
        const val audioSessionId = 6

        /** The entry type of the play-one-play game. */
        const val playOnePlayType = "27"

        /** Courses of this type go back to the home screen after each session. */
        private const val SINGLE_SESSION_COURSE_TYPE = 2

        private val tasks = HashMap<String, Observable<DownloadUtil.DownloadState>>()

        fun getCourseType(): Int = SINGLE_SESSION_COURSE_TYPE
    }
}
