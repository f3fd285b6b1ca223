/*
 * A ViewModel for the home screen that mostly forwards calls to the injected IHomeCourseRepo and
 * returns its Rx streams or suspend results. Three suspend functions turn repository Observables
 * into coroutine results by resuming on the first emitted item. Course packages follow a separate
 * path: downloadResource fetches a zip, and on completion handleResource unzips it and records its
 * folder and version in CourseManagerV3. checkCourse reads that same stored version and deletes
 * the stored folder when the check fails. Several calls fill in the current user id from
 * AuthManager instead of taking it as a parameter.
 */
package com.baijiahulian.maodou.viewmodel

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import com.ixtavan.ei.common.rx.RetryOnError
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.meituan.android.walle.WalleChannelReader
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common_log.repo.LogRepo
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.data.repo.AuditRepo
import com.baijiahulian.maodou.data.repo.IHomeCourseRepo
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.data.vo.SearchResultResponse
import com.baijiahulian.maodou.data.vo.ThemeBeanArray
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class HomeCourseViewModel(
    private val homeCourseRepo: IHomeCourseRepo
) : BaseViewModel() {


    /**
     * Every UV report is tagged with the fixed source string "home-UV" as the repository's third
     * argument.
     */
    suspend fun reportUV(eventType: String, contentData: String) {
        homeCourseRepo.reportUV(eventType, contentData,"home-UV")
    }

    suspend fun bindEffectiveRights(): Any {
        return homeCourseRepo.bindEffectiveRights()
    }



    fun  getSearchResult(search:String):Observable<SearchResultResponse>
    {
        return homeCourseRepo.getSearchResult(search)
    }


    fun getThemeList():Observable<ThemeBeanArray>{
        return homeCourseRepo.getThemeList()
    }


    /**
     * The user id comes from AuthManager, and the two fixed string arguments are passed through
     * unchanged, so callers only choose the pay channel and the activity.
     */
    fun getNewPayConfig(payChannel: String?, activityId: Int): Observable<Any>{
        return homeCourseRepo.getNewPayConfig(AuthManager.instance.userId, "2", "1", payChannel, activityId)
    }

    /**
     * Served by the LogRepo singleton, not by the injected repository.
     */
    fun getLogConfig(): Observable<LogConfigResponse> {
        return LogRepo.instance.getLogConfig()
    }

    companion object {
        private val appMap = mapOf(
            "洪恩识字" to "com.hongen.app.word",
            "洪恩思维" to "com.ihuman.imath",
            "洪恩ABC" to "com.ihuman.english",
            "洪恩拼音" to "com.ihuman.pinyin",
            "洪恩十万为什么" to "com.ihuman.ibaike",
            "洪恩阅读" to "com.ihuman.yuedu",
            "洪恩编程" to "com.ihuman.kaka",
            "洪恩分级阅读" to "com.ihuman.oxford",
            "洪恩小画家" to "com.ihuman.art",
            "洪恩成语" to "com.ihuman.guoxue",
            "洪恩双语绘本" to "com.ihuman.book",
            "洪恩爱运动" to "com.ihuman.jump",
            "洪恩写字" to "com.ihuman.write",
            "洪恩动画故事" to "com.ihuman.story",
            "叫叫" to "com.shusheng.JoJoRead",
            "叫叫绘本" to "com.jojoread.huiben",
            "叫叫识字" to "com.tinmanarts.JoJoSherlock",
            "瓜瓜龙启蒙" to "com.eykid.android.ey",
            "斑马" to "com.fenbi.android.zenglish",
            "叽里呱啦" to "com.jiliguala.niuwa",
            "呱呱阅读" to "com.jiliguala.library",
            "悟空识字" to "air.com.gongfubb.wksz",
            "伴鱼绘本" to "com.duwo.reading",
            "常青藤爸爸" to "com.ivydad.readtool",
            "凯叔讲故事" to "com.ks.kaishustory",
            "麦田认字" to "com.mytian.appstore.rz",
            "麦田英语" to "com.mytian.appstore.en",
            "麦田拼音" to "com.mytian.pinyin",
            "有道乐读" to "com.youdao.yread",
            "豌豆思维学生端" to "com.klzz.vipthink.pad",
            "豌豆思维家长端" to "cn.vipthink.wonderparent.pro",
            "火花思维" to "cn.huohua.edustudent",
            "宝宝巴士" to "com.sinyee.babybus.recommendapp",
            "小灯塔" to "com.i61.dengta",
            "小小优趣" to "com.ukids.client.phone",
            "少儿趣配音" to "com.ishowedu.child.peiyin",
            "宝宝学唐诗" to "com.bruce.poem",
            "唐诗三百首" to "org.vv.tang300",
            "掌通家园" to "com.seebaby"
        )
    }

    fun getHomeCourse(uid: String): Observable<HomeCourse> = homeCourseRepo.getHomeCourseForOld(uid)


    // Suspends until the first emitted course arrives; the subscription is tied to mDisposable.
    suspend fun getHomeCourseData(uid: String,mDisposable: CompositeDisposable): HomeCourse {
        // The subscription runs after ioToMain scheduling; the first onNext resumes the coroutine
        // with that course, and onError resumes it by throwing the same exception. Adding the
        // disposable to mDisposable lets the caller end the request by clearing that composite.
        return suspendCoroutine { continuation ->
            val disposable1=homeCourseRepo.getHomeCourse(uid).ioToMain().subscribe({ continuation.resume(it) },{ continuation.resumeWithException(it) },{
            })
            disposable1.addTo(mDisposable)

        }
    }
    fun getHomeInfo(uid: String):Observable<HomeInfo> = homeCourseRepo.getHomeInfo(uid)

    /**
     * Same suspend adapter as getHomeCourseData, applied to the HomeInfo stream.
     */
    suspend fun getHomeInfoData(uid: String,mDisposable: CompositeDisposable): HomeInfo {
        return suspendCoroutine { continuation ->
            val disposable1=homeCourseRepo.getHomeInfo(uid).ioToMain().subscribe({ continuation.resume(it) },{ continuation.resumeWithException(it) },{
            })
            disposable1.addTo(mDisposable)
        }
    }

    /**
     * School counterpart of getHomeCourseData, with the identical resume-on-first-item and error
     * rules.
     */
    suspend fun getSchoolHomeCourseData(uid: String,mDisposable: CompositeDisposable): HomeCourse {
        return suspendCoroutine { continuation ->
            homeCourseRepo.getSchoolHomeCourse(uid).ioToMain().subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) },{
            }).addTo(
                mDisposable)
        }
    }

    fun getDialogInfo(uid: String) : Observable<DialogInfo> = homeCourseRepo.getDialogInfo(uid)

    fun getSchoolDialogInfo(uid: String) : Observable<DialogInfo> = homeCourseRepo.getSchoolDialogInfo(uid)

    /**
     * An empty ContentValues is inserted at this fixed content URI, so whatever the provider does
     * on insert is the whole effect of this call.
     */
    fun setUserId(contentResolver: ContentResolver){
        val content = "content://maodou_love_poem"
        val uri = Uri.parse(content)

        contentResolver.insert(uri, ContentValues())
    }

    fun getConfig(uid: String): Observable<AppVersion> {
        // Strips the HttpResponse wrapper, so subscribers receive only the AppVersion held in its
        // data field.
        return homeCourseRepo.getConfig(uid).map {
            it.data
        }
    }
    fun getCourseLevel(uid: String): Observable<CourseLevelResult> = homeCourseRepo.getCourseLevel(uid)

    fun getCourseIntroduction(uid:String): Observable<CourseLevelResult> = homeCourseRepo.getCourseIntroduction(uid)

    fun clickPoemCard(uid:String): Observable<HttpResponse<Any>> {
        return  homeCourseRepo.clickPoemCard(uid)
    }

    fun switchCourseLevel(uid: String, courseLevel: Int): Observable<ChangeCourseLevelResponse> = homeCourseRepo.switchCourseLevel(uid, courseLevel)

    fun switchSchoolCourseLevel(uid: String, courseLevel: Int): Observable<ChangeCourseLevelResponse> = homeCourseRepo.switchSchoolCourseLevel(uid, courseLevel)

    fun hasAddTeacher(uid: String, fromType: Int): Observable<AddTeacherResponse> = homeCourseRepo.hasAddTeacher(uid, fromType)

    // Only the "xes" channel binds the device to the account ids found in the map.
    fun reportParams(map: MutableMap<String, Any>) {
        // The channel is read from the installed package through WalleChannelReader, so other
        // channels skip the call entirely.
        if (WalleChannelReader.getChannel(MainApplication.instance) == "xes") {
            // Both casts throw if the key is missing or the value is not a String, before any
            // request is sent.
            val talId = map["tal_id"] as String
            val deviceSn = map["device_sn"] as String
            // The result is dropped: the success, error and completion handlers are all empty, and
            // the subscription is not added to any disposable.
            AuditRepo.instance.edstarsBind(talId, deviceSn)
                .ioToMain()
                .subscribe({ }, { }, { })
        }
    }



    /**
     * The archive is unzipped first, so CourseManagerV3 only records a path and version for
     * content that has already been extracted.
     */
    private fun handleResource(zipPath: String, destPath: String, name: String, version: Long) {
        val path = unZipRecourse(zipPath, destPath)
        CourseManagerV3.setCoursePath(name, path)
        CourseManagerV3.setCourseVersion(name, version)
    }

    private fun unZipRecourse(zipPath: String, destPath: String): String {
        val zipFile = File(zipPath)
        // The contents are extracted into destPath, and the zip is removed afterwards.
        ZipUtils.unzip(zipFile, destPath)
        zipFile.delete()
        // The first entry listed in destPath becomes the course path, so the archive is expected
        // to unpack into a single top-level folder.
        return File(destPath).listFiles()[0].absolutePath
    }

    fun downloadResource(courseBaseInfo: CourseBaseInfo): Observable<DownloadUtil.DownloadState> {

        val url = courseBaseInfo.zipPath
        // The target folder is the zip path with ".zip" removed, e.g. "/files/c1.zip" gives
        // "/files/c1". Every occurrence of ".zip" is replaced, not just the suffix.
        val savePath = courseBaseInfo.zipPath.replace(".zip", "")
        val name = courseBaseInfo.courseKey
        val timeStamp = courseBaseInfo.version

        // The package is downloaded from courseBaseInfo.url to the local zipPath, held here in the
        // local named url. On error the stream is resubscribed through RetryOnError with the
        // argument 20.
        return DownloadUtil.downloadFile(courseBaseInfo.url, url).retryWhen(
            RetryOnError(
                20
            )
        )
            .doOnComplete {
                // This runs only after the download stream completes normally, so a failed
                // download never unzips the file or updates CourseManagerV3.
                handleResource(url, savePath, name, timeStamp)
            }
    }

    fun checkCourse(name: String, newVersion: Long): Boolean {
        // When the check fails, the previously stored folder for this course is deleted before
        // false is returned, which prompts a fresh download.
        val hasCheck = CourseManagerV3.checkVersion(name, newVersion)
        if (!hasCheck) {
            val savePath = CourseManagerV3.getCoursePath(name)
            FileUtils2.delete(savePath)
        }

        return hasCheck
    }

    /**
     * The lookup is keyed by the remote url, the same key that downloadResource passes to
     * DownloadUtil.
     */
    fun isDownloading(courseBaseInfo: CourseBaseInfo): Boolean = DownloadUtil.isDownloading(courseBaseInfo.url)

    fun getCustomServiceInfo() = homeCourseRepo.getCustomServiceInfo()

    /**
     * The user id is taken from AuthManager at call time, and the pop-up and activity ids are
     * passed through unchanged.
     */
    fun dialogClickReport(popId:Int,activityId:Int) = homeCourseRepo.dialogClickReport(AuthManager.instance.userId,popId,activityId)
    fun reportIntroduceGuideClick(sourceType:Int, popId: Int?) = homeCourseRepo.reportIntroduceGuideClick(sourceType,popId)

    /**
     * The user id is read from AuthManager each time this is called.
     */
    fun getPopTransfer()= homeCourseRepo.getPopTransfer(AuthManager.instance.userId)

    /**
     * The chosen mode is sent together with the current AuthManager user id.
     */
    fun selectCourseMode(mode:Int)= homeCourseRepo.selectCourseMode(AuthManager.instance.userId,mode)

    /**
     * With no userInfo the request is sent with an empty id rather than skipped.
     */
    fun reportSchoolGuide() = homeCourseRepo.reportSchoolGuide(AuthManager.instance.userInfo?.uid ?: "")

}
