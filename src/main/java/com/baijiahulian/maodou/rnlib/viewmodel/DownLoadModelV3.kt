/*
 * Hands memory-list, memory-report and stone-value requests straight to the course repository, and
 * downloads, unpacks and registers course packages. downloadResource fetches a zip, and when it
 * completes handleResource unzips it, caches a CourseResourceV3 and records the path and version
 * in CourseManagerV3. checkCourse later compares versions and removes stale folders, and
 * loadCourse serves a course from that cache or rebuilds it from the recorded path.
 */
package com.baijiahulian.maodou.rnlib.viewmodel

import android.text.TextUtils
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.rx.RetryOnError
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.download.DownloadUtil
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.MemoryListBean
import com.baijiahulian.maodou.course.review_class.MemoryListWithLevelBean
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.baijiahulian.maodou.data.vo.CurStoneValBean
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.deleteDir
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import java.io.File

class DownLoadModelV3(private val courseDataRepo: ICourseDataRepo) : BaseViewModel() {
    companion object {
    }

    fun getMemoryList(): Observable<MemoryListBean> {
        return courseDataRepo.getMemoryList()
    }

    fun getMemoryListV3WithLevel(): Observable<MemoryListWithLevelBean?> {
        return courseDataRepo.getMemoryListV3WithLevel()
    }


    fun memoryReport(curDayChoice: String): Observable<Any> {
        return courseDataRepo.memoryReport(curDayChoice)
    }

    fun getMemoryStoneVal(): Observable<CurStoneValBean> {
        return courseDataRepo.getMemoryStoneVal()
    }



    fun downloadResource(courseBaseInfo: CourseBaseInfo): Observable<DownloadUtil.DownloadState>? {
        val zipPath = courseBaseInfo.zipPath
        // Every ".zip" in the path is removed, so "/data/c1.zip" unpacks into "/data/c1".
        val destPath = courseBaseInfo.zipPath.replace(".zip","")
        val name = courseBaseInfo.courseKey
        var url = courseBaseInfo.url
        var version = courseBaseInfo.version

        // handleResource runs only once the download stream completes, not on each progress state,
        // so unzipping never starts on a partial file.
        return DownloadUtil.download(url, zipPath).retryWhen(RetryOnError(20))
            .doOnComplete {
                handleResource(zipPath,destPath,name,version)
            }

    }

    fun handleResource(zipPath:String,destPath:String,name:String,version: Long){
        // The unzip must come first, because the cache entry and the stored path both need the
        // unpacked folder.
        var  coursePath=  unZipRecourse(zipPath, destPath);
        cacheCourse(name,coursePath);
        CourseManagerV3.setCoursePath(name, coursePath)
        CourseManagerV3.setCourseVersion(name, version)
    }

    private fun unZipRecourse(zipPath:String, destPath:String): String{
        val f = File(zipPath)
        XLog.debug("unZipRecourse", "unZipRecourse start")
        ZipUtils.unzip(f, destPath);
        // The archive is removed after unpacking, so a later call with the same zipPath needs a
        // fresh download.
        f.delete()
        XLog.debug("unZipRecourse", "unZipRecourse end "+destPath)

        // The course path is the first entry listed under destPath, so the archive is expected to
        // hold one top-level folder.
        return File(destPath).listFiles().get(0).absolutePath;
    }

    private fun cacheCourse(name:String, coursePath:String){
        var courseResource = CourseResourceV3(coursePath);
        CourseManagerV3.addCache(name, courseResource)
    }

    //返回值 true:版本校验通过，false:校验未通过，删除本地课程文件
    fun checkCourse(name: String, version: Long)
            :Boolean {
        // On a failed check, the folder recorded for this course is deleted, but its cache entry
        // is left as is.
        var result=  CourseManagerV3.checkVersion(name, version);
        if(!result){
            var path =  CourseManagerV3.getCoursePath(name)
            //删除文件夹
            FileUtils2.deleteDir(path);

        }
        return result;
    }

    //返回值 true:课程已加载到缓存，false:加载失败
    fun loadCourse(name: String): Boolean {
        XLog.debug("DownLoadModelV3", "先从内存加载 :" + name)
        var courseResource = CourseManagerV3.getCourseFromCache(name)

        // A cache hit returns true at once, without looking at the stored path or version.
        if (courseResource != null) {
            return true;
        }
        try {
            XLog.debug("DownLoadModelV3", "从文件加载 :" + name)
            //从文件加载资源
            val coursePath = CourseManagerV3.getCoursePath(name)
            XLog.debug("DownLoadModelV3", "从文件加载 coursePath :" + coursePath)
            // A null or empty recorded path means the course was never unpacked, so the result is
            // false.
            if (TextUtils.isEmpty(coursePath)) {
                return false;
            }
            var courseResourceV3 = CourseResourceV3(coursePath!!);
            XLog.debug("DownLoadModelV3", "从文件加载 courseResource:" + courseResourceV3)
            CourseManagerV3.addCache(name, courseResourceV3)
        } catch (e: Throwable) {
            XLog.error("DownLoadModelV3", "loadCourse error:" + e.message)
            return false;
        }


        return true;
    }
}
