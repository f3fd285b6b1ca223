/*
 * The view model backs a picture-book home screen by passing network requests to an
 * IPictureHomeRepo and by checking, downloading and unpacking book resources on local storage.
 * CourseManager, CourseManagerV3 and PictureManager hold the paths, versions, parsed caches and
 * web URLs, all keyed by "name_id" strings. The verify methods read those records, and the
 * download methods write them once a zip has been unpacked. findNeedPictureBooksByLevel filters
 * the server's books by level and marks each picture as downloaded or not through verifyResource.
 * getConfig copies server settings into ConfigManager and ShowLevelManager before passing the
 * payload on.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.rx.RetryOnError
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseResource
import com.baijiahulian.maodou.course.manager.CourseManager
import com.baijiahulian.maodou.course.manager.PictureManager
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.data.vo.PicturePoemInfo
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.learntools.model.PictureBooks
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModelRespone
import com.baijiahulian.maodou.learntools.repo.IPictureHomeRepo
import com.baijiahulian.maodou.ui.manager.ShowLevelManager
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import java.io.File

class PictureHomeViewModel(private val pictureHomeRepo: IPictureHomeRepo) : BaseViewModel() {

    companion object {
        const val TAG = "PictureHomeViewModel"
    }

    /**
     * Returns true only when the directory exists, CourseManager has a path for the key,
     * checkCourse accepts the version, and the resource parses and is cached. For example, name
     * "Cat" and id 7 give the key "Cat_7".
     */
    fun verifyResource(model: PictureModel, path: String): Boolean {
        val courseDir = File(path)
        if (!courseDir.exists()) {
            XLog.debug(TAG, "verify path is not exist")
            return false
        }
        val coursePath = CourseManager.getCoursePath(model.name + "_" + model.id)
        if (coursePath.isNullOrEmpty()) {
            XLog.debug(TAG, "verify resource is not exist")
            return false
        }

        // checkCourse consults CourseManagerV3 and deletes the stored directory when the version
        // is outdated, so a false result here also removes files.
        if (!checkCourse(model.name + "_" + model.id, model.version)) {
            XLog.debug(TAG, "verify version is old")
            return false
        }

        // A RuntimeException while the CourseResource is built or cached is reported as false and
        // is not rethrown.
        try {
            val courseResource = CourseResource(coursePath)
            val courseBaseInfo = CourseBaseInfo(
                model.id,
                model.resourceUrl,
                path,
                model.name + "_" + model.id,
                model.version
            )
            CourseManager.addCache(courseBaseInfo.courseKey, courseResource)
            return true
        } catch (e: RuntimeException) {
            XLog.debug(TAG, "verify resource is break")
            return false
        }
    }

    /**
     * Works like verifyResource, but the key is built from bookName and bookId, and the path,
     * parsing and cache all go through CourseManagerV3 and CourseResourceV3.
     */
    fun verifyResourceV3(model: PictureModel, path: String): Boolean {
        val courseDir = File(path)
        if (!courseDir.exists()) {
            XLog.debug(TAG, "verify path is not exist")
            return false
        }
        val coursePath = CourseManagerV3.getCoursePath(model.bookName + "_" + model.bookId)
        if (coursePath.isNullOrEmpty()) {
            XLog.debug(TAG, "verify resource is not exist")
            return false
        }

        if (!checkCourse(
                model.bookName + "_" + model.bookId,
                model.version
            )
        ) {
            XLog.debug(TAG, "verify version is old")
            return false
        }

        try {
            val courseResource = CourseResourceV3(coursePath)
            val courseBaseInfo = CourseBaseInfo(
                model.bookId,
                model.resourceUrl,
                path,
                model.bookName + "_" + model.bookId,
                model.version
            )
            CourseManagerV3.addCache(courseBaseInfo.courseKey, courseResource)
            return true
        } catch (e: RuntimeException) {
            XLog.debug(TAG, "verify resource is break")
            return false
        }
    }

    /**
     * Only the directory's existence and the URL are checked, not the unpacked contents. The URL
     * stored by downloadWebResource under "name_id" must equal the model's current resourceUrl, so
     * a changed URL counts as not downloaded.
     */
    fun verifyWebResource(model: PictureModel, path: String): Boolean {
        val courseDir = File(path)
        if (!courseDir.exists()) {
            XLog.debug(TAG, "verify path is not exist")
            return false
        }
        XLog.debug(TAG, "model.resourceUrl:" + model.resourceUrl)
        val spUrl = PictureManager.getPictureWebUrl(model.name + "_" + model.id)
        XLog.debug(TAG, "spUrl:$spUrl")
        return model.resourceUrl == spUrl
    }

    /**
     * Returns the repository's book list for the level unchanged.
     */
    fun getPictures(level: Int): Observable<PictureModelRespone> {
        return pictureHomeRepo.getPictureBooks(level)
    }

    /**
     * Level 0 selects every book. Any other level must appear in t.levels, or a RuntimeException
     * is thrown.
     */
    fun findNeedPictureBooksByLevel(level: Int, t: PictureModelRespone): PictureBooks {
        //判断是否存在当前请求等级
        var verifyLevel = -1
        t.levels.forEach {
            if (level == it.levelId) {
                verifyLevel = level
            }
        }
        // level 0 means all levels
        if (level == 0) {
            verifyLevel = level
        }
        if (verifyLevel == -1) {
            throw RuntimeException("请求等级异常")
        }
        val list = mutableListOf<PictureModel>()
        // Level 0 joins the pictureList of every book. Any other level keeps only books whose
        // level matches, so a level listed in t.levels with no matching books gives an empty list.
        if (level == 0) {
            t.books.forEach {
                list.addAll(it.pictureList)
            }
        } else {
            t.books.forEach {
                if (it.level == level) {
                    list.addAll(it.pictureList)
                }
            }
        }
        val pictureBooks = PictureBooks(level, "", list)
        pictureBooks.pictureList
            .forEach {
                val filesDir = MainApplication.instance.filesDir
                it.run {
                    // With filesDir "/data/files" and id 7, the checked path is
                    // "/data/files/picture/7/picture_book". downloadState becomes 2 when
                    // verification passes and 0 otherwise, and verification may delete outdated
                    // files along the way.
                    if (verifyResource(this, "${filesDir.absolutePath}/picture${File.separator}${id}${File.separator}picture_book")) {
                        downloadState = 2
                    } else {
                        downloadState = 0
                    }
                }
            }
        return pictureBooks
    }

    /**
     * The download is retried through RetryOnError(20). The unzip and bookkeeping run only on
     * completion, so an error that outlasts the retries records nothing.
     */
    fun downloadResource(
        courseBaseInfo: CourseBaseInfo,
        path: String
    ): Observable<DownloadUtil.DownloadState> {
        return pictureHomeRepo.downloadResource(courseBaseInfo.url, path)
            .retryWhen(RetryOnError(20))
            .doOnComplete {
                // "a/b/book.zip" becomes "a/b/book", and every ".zip" in the path is removed, not
                // just the suffix.
                val savePath = path.replace(".zip", "")
                val coursePath = unZipRecourse(path, savePath)
                // The cache, path and version are all stored in CourseManagerV3, which is where
                // verifyResourceV3 and checkCourse later look them up.
                cacheCourse(courseBaseInfo.courseKey, coursePath)
                CourseManagerV3.setCoursePath(courseBaseInfo.courseKey, coursePath)
                CourseManagerV3.setCourseVersion(courseBaseInfo.courseKey, courseBaseInfo.version)
            }
    }

    fun downloadWebResource(
        courseBaseInfo: CourseBaseInfo,
        path: String
    ): Observable<DownloadUtil.DownloadState> {
        return pictureHomeRepo.downloadResource(courseBaseInfo.url, path)
            .retryWhen(RetryOnError(20))
            .doOnComplete {
                val savePath = path.replace(".zip", "")
                // The unpacked path is not kept, because web resources are tracked only by their
                // URL.
                unZipRecourse(path, savePath)
                // The URL is recorded under courseBaseInfo.courseKey, which must match the key
                // verifyWebResource builds.
                PictureManager.setPictureWebUrl(courseBaseInfo.courseKey, courseBaseInfo.url)
            }
    }

    /**
     * Unzips into destPath, deletes the archive, and returns the absolute path of the first entry
     * File.listFiles reports in destPath. The result points at the content only when the archive
     * unpacks into one top-level entry.
     */
    private fun unZipRecourse(zipPath: String, destPath: String): String {
        val file = File(zipPath)
        ZipUtils.unzip(file, destPath)
        file.delete()
        val listFiles = File(destPath).listFiles()
        val sonFile = File(listFiles[0].absolutePath)
        return sonFile.absolutePath
    }

    private fun cacheCourse(name: String, savePath: String) {
        val courseResource = CourseResourceV3(savePath)
        CourseManagerV3.addCache(name, courseResource)
    }

    /**
     * Returns CourseManagerV3's verdict on whether newVersion is the latest for the key. When it
     * is not, the stored course directory is deleted through FileUtils2 before false is returned.
     */
    fun checkCourse(name: String, newVersion: Long): Boolean {
        val isLatestVersion: Boolean = CourseManagerV3.checkVersion(name, newVersion)
        if (!isLatestVersion) {
            val coursePath: String = CourseManagerV3.getCoursePath(name)
            FileUtils2.delete(coursePath)
        }
        return isLatestVersion

    }

    /**
     * Each emitted config has its settings stored as a side effect, and only it.data is passed
     * downstream.
     */
    fun getConfig(uid: String): Observable<AppVersion> {
        return pictureHomeRepo.getConfig(uid)
            .map {
                ConfigManager.instance.setHasShowPosterShareDialog(it.info.posterShareInfo)
                ConfigManager.instance.setDir(it.info.domainInfo.dir)
                ConfigManager.instance.setDomain(it.info.domainInfo.domain)
                ConfigManager.instance.setActivityCourseGuide(it.info.courseGuide)
                ConfigManager.instance.setVipName(it.info.vipName)
                ConfigManager.instance.setRNInterceptMap(it.interceptMap)
                // A show level of 0 is stored as 1, while any other value is stored unchanged, so
                // 0 becomes 1 and 3 stays 3.
                if (it.showLevelInfo.level == 0) {
                    ShowLevelManager.instance.setShowLevel(1)
                } else {
                    ShowLevelManager.instance.setShowLevel(it.showLevelInfo.level)
                }
                it.data
            }
    }

    fun getPicHomeInviteInfo(): Observable<PictureHomeInviteInfo> {
        return pictureHomeRepo.getPictureInviteInfo()
    }

    /**
     * The ticket is spent for the user currently held by AuthManager.
     */
    fun consumeTicket(picBookId: String): Observable<ConsumeTicketResponse> {
        return pictureHomeRepo.consumeTicket(AuthManager.instance.userId, picBookId)
    }

    /**
     * The query uses AuthManager's current user id together with the book id.
     */
    fun queryReadTicket(picBookId: String): Observable<QueryTicket> {
        return pictureHomeRepo.queryReadTicket(AuthManager.instance.userId, picBookId)
    }
    /**
     * Returns the repository's poem info for the book unchanged.
     */
    fun getPoemInfo(picBookId: String): Observable<PicturePoemInfo> {
        return pictureHomeRepo.getPoemInfo(picBookId)
    }
}
