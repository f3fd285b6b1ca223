/*
 * Maps resource uuids from downloaded file lists to local paths and original URLs, then rewrites
 * uuid values inside course, session and question content into those local paths. putResource must
 * run before any lookup or parse call, because both lookups read only the two shared maps it
 * fills, and clear empties them again. The parse methods walk course lists down to sessions,
 * questions and each content block, changing values in place and returning the same objects they
 * received. Failed lookups go to the self-server report and a custom crash log, except mapped
 * paths beginning with ZipFolder.
 */
package com.baijiahulian.maodou.course.manager

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.data.FileModel
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.ui.manager.UiManagerHelper
import com.baijiahulian.maodou.utils.Constants
import com.umeng.umcrash.UMCrash
import java.io.File

object ResourceManager {

    /**
     * Each path is basePath, a separator and the file name; a later putResource with the same uuid
     * overwrites the earlier entry.
     */
    private val resourcePathMap = hashMapOf<String, String>()
    /**
     * Filled in step with resourcePathMap for the same uuids, holding each file's download url.
     */
    private val originPathMap = hashMapOf<String, String>()

    fun putResource(basePath: String, fileModel: FileModel) {
        fileModel.files.forEach {
            resourcePathMap[it.uuid] = basePath + File.separator + it.fileName
            originPathMap[it.uuid] = it.url
        }
    }

    fun getResource(uuid: String) = resourcePathMap[uuid]

    /**
     * Tries the mapped path first, then the uuid itself as a path when it contains a dot or starts
     * with a slash; returns null if neither exists on disk.
     */
    fun getResourceFile(uuid: String?): File? {
        if (uuid.isNullOrEmpty()) {
            reportResourceError(uuid ?: "")
            return null
        }
        var filePath = getResource(uuid)
        if (!filePath.isNullOrEmpty()) {
            var file = File(filePath)
            if (file.exists()) return file
        }
        if (uuid.contains(".") || uuid.startsWith("/")) {
            val file = File(uuid)
            if (file.exists()) return file
        }
        // A missing mapping (null) or any path not starting with ZipFolder, in any case, is
        // reported; ZipFolder paths fail quietly.
        if (filePath?.startsWith(
                "ZipFolder", true
            ) != true
        ) {
            reportResourceError(uuid)
            UMCrash.generateCustomLog("resource_error", "$uuid:$filePath:${UiManagerHelper.instance.currentInfo()}")
        }
        return null
    }

    /**
     * Same lookup order as getResourceFile, but returns an absolute path string and an empty
     * string on failure.
     */
    fun getResourceFileAbsolutePath(uuid: String?): String {
        if (uuid.isNullOrEmpty()) {
            reportResourceError(uuid ?: "")
            return ""
        }
        var filePath = getResource(uuid)
        if (!filePath.isNullOrEmpty()) {
            var file = File(filePath)
            if (file.exists()) return file.absolutePath
            // A mapped path that does not exist but starts with zip is returned with every ".zip"
            // removed, so zipA/a.zip becomes zipA/a, without checking that the result exists.
            if (filePath.startsWith("zip", true)) return filePath.replace(".zip", "")
        }
        if (uuid.contains(".") || uuid.startsWith("/")) {
            val file = File(uuid)
            if (file.exists()) return file.absolutePath
        }
        if (filePath?.startsWith(
                "ZipFolder", true
            ) != true
        ) {
            reportResourceError(uuid)
            UMCrash.generateCustomLog("resource_error", "$uuid:$filePath:${UiManagerHelper.instance.currentInfo()}")
        }
        return ""
    }


    fun getResourceOriginUrl(uuid: String) = originPathMap[uuid] ?: ""

    fun parseCourseListResourceToAbsolutePath(courseData: List<CourseModelV3>): List<CourseModelV3> {
        courseData.forEach { model ->
            model.courses.forEach { courseInfo ->
                XLog.instance.debug("ResourceManager", "courseInfo遍历前:$courseInfo")
                parseCourseResourceToAbsolutePath(courseInfo)
                XLog.instance.debug("ResourceManager", "courseInfo遍历后:$courseInfo")
            }
        }
        return courseData
    }

    fun parseCourseResourceToAbsolutePath(courseInfo: CourseInfo): CourseInfo {
        XLog.instance.debug("ResourceManager", "courseInfo遍历前:$courseInfo")
        courseInfo.sessions.forEach {
            parseSessionResourceToAbsolutePath(it)
        }
        XLog.instance.debug("ResourceManager", "courseInfo遍历后:$courseInfo")
        return courseInfo
    }

    fun parseSessionResourceToAbsolutePath(session: Session): Session {
        session.questions.forEach {
            parseQuestionResourceToAbsolutePath(it)
        }
        return session
    }

    //解析定位资源(同解析，统一取resourcePathMap中内容，并替换uuid为path)
    fun parseQuestionResourceToAbsolutePath(questionItem: Question): Question {
        // Contents, option contents, answer option contents and extra contents all go through the
        // same traverseBody.
        questionItem.contents.forEach {
            traverseBody(it)
        }
        questionItem.options.forEach { info ->
            info.contents.forEach {
                traverseBody(it)
            }
        }
        questionItem.answerOptions.forEach { answer ->
            answer.contents.forEach {
                traverseBody(it)
            }
        }
        questionItem.extraContents.forEach {
            traverseBody(it)
        }
        return questionItem
    }

    /**
     * Only the five media types are rewritten; other types and empty values stay unchanged, and a
     * value whose lookup gives an empty path keeps its uuid.
     */
    private fun traverseBody(body: QBaseContent) {
        val type = body.type
        if (type == "Audio" || type == "Image" || type == "File" || type == "Zip" || type == "ZipFolder") {
            XLog.instance.debug("ResourceManager", "uuid:${body.value}")
            if (body.value.isNotEmpty()) {
                val path = getResourceFileAbsolutePath(body.value)
                XLog.instance.debug("ResourceManager", "uuid:${body.value}  path:${path}")
                if (path.isNotEmpty()) {
                    // ZipFolder values become the absolute path of a subdirectory whose name lacks
                    // "__"; if none qualifies, the uuid stays.
                    if (type == "ZipFolder") {
                        //取目录下名称不含"__"的子目录
                        val zipFolder = File(path)
                        if (zipFolder.exists() && zipFolder.isDirectory) {
                            // listFiles order is not fixed, so with several matching
                            // subdirectories the last one listed wins and the choice depends on
                            // the file system.
                            zipFolder.listFiles().forEach {
                                if (it.isDirectory) {
                                    val folderName = it.name
                                    if (!folderName.contains("__")) {
                                        body.value = it.absolutePath
                                    }
                                }
                            }
                        }
                    } else {
                        body.value = path
                    }
                } else {
                    XLog.instance.debug("ResourceManager", "path is null")
                }
            }
        }
    }

    /**
     * After this, lookups fail and report errors until putResource runs again.
     */
    fun clear() {
        resourcePathMap.clear()
        originPathMap.clear()
    }

    /**
     * Sends the uuid under the segment, condition and respone keys together with the course number
     * from Constants.
     */
    private fun reportResourceError(uuid: String) {
        val map = hashMapOf<String, Any>()
        map["course"] = Constants.magicStoneNumber
        map["segment"] = uuid ?: ""
        map["condition"] = "$uuid"
        map["respone"] = "$uuid"
        ReportUtils.reportWithSelfServer("main_process", "resource_exception", map)
    }

}
