/*
 * Keeps a table from resource uuids to local file paths and remote urls, and resolves uuids to
 * existing files or absolute paths. It also rewrites the uuids in a question's media content to
 * those paths. putResource must run first to fill the tables; otherwise lookups can only fall back
 * to treating the uuid itself as a path. parseQuestionResourceToAbsolutePath walks the stem,
 * options, answer options and analysis, and traverseBody recurses into nested options, replacing
 * each media item's uuid in place.
 */
package com.ixtavan.maodou.extern_course.manager

import com.ixtavan.lib.log.Logger2
import com.ixtavan.maodou.extern_course.data.FileModel
import com.ixtavan.maodou.extern_course.data.QBaseContent
import com.ixtavan.maodou.extern_course.data.Question
import java.io.File

object ResourceManager {

    const val TAG = "ResourceManager"

    // 原始路径
    private val originPathMap = HashMap<String, String>()

    // oss 路径
    private val resourcePathMap = HashMap<String, String>()

    /**
     * A later call with the same uuid overwrites earlier entries in both maps; on Unix, basePath
     * "/data" and path "a/b.mp3" give "/data/a/b.mp3".
     */
    fun putResource(basePath: String, fileModel: FileModel) {
        fileModel.files.forEach { file ->
            originPathMap[file.uuid] = basePath + File.separator + file.path
            resourcePathMap[file.uuid] = file.url
        }
    }

    fun getResource(uuid: String): String? {
        return originPathMap[uuid]
    }

    /**
     * Returns the mapped file only if it exists on disk; otherwise a uuid that looks like a path
     * is tried directly as a file.
     */
    fun getResourceFile(uuid: String?): File? {
        if (uuid.isNullOrEmpty()) {
            reportResourceError(uuid ?: "")
            return null
        }
        val path = getResource(uuid)
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return file
            }
        }
        if (uuid.contains(".") || uuid.startsWith("/")) {
            val file1 = File(uuid)
            if (file1.exists()) {
                return file1
            }
        }
        // No error is reported when the mapped path contains "ZipFolder", in any letter case.
        if (path == null || !path.contains("ZipFolder", true)) {
            reportResourceError(uuid)
        }
        return null
    }

    /**
     * Same lookup order as getResourceFile, but yields an absolute path string, with "" meaning
     * not found.
     */
    fun getResourceFileAbsolutePath(uuid: String?): String {
        if (uuid.isNullOrEmpty()) {
            reportResourceError(uuid ?: "")
            return ""
        }
        val path = getResource(uuid)
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return file.absolutePath
            }
            // A mapped path containing "zip" in any case is returned even though it does not
            // exist, e.g. "/c/pack.zip" becomes "/c/pack"; the replace is case-sensitive, so
            // "/c/PACK.ZIP" comes back unchanged.
            if (path.contains("zip", true)) {
                return path.replace(".zip", "")
            }
        }
        if (uuid.contains(".") || uuid.startsWith("/")) {
            val file1 = File(uuid)
            if (file1.exists()) {
                return file1.absolutePath
            }
        }

        if (path == null || !path.contains("ZipFolder", true)) {
            // uuid 都找不到啊
            reportResourceError(uuid)
        }
        return ""
    }

    /**
     * Mutates the given question in place and returns the same instance.
     */
    fun parseQuestionResourceToAbsolutePath(questionItem: Question): Question {
        questionItem.stem.forEach {
            traverseBody(it)
        }
        questionItem.options.forEach {
            it.contents.forEach {
                traverseBody(it)
            }
        }
        questionItem.answerOptions.forEach {
            it.contents.forEach {
                traverseBody(it)
            }
        }
        questionItem.analysis.forEach {
            traverseBody(it)
        }
        return questionItem
    }

    /**
     * Only the five media types get their uuid replaced, and items whose path resolves to "" keep
     * their original uuid.
     */
    private fun traverseBody(questionItem: QBaseContent) {
        if (questionItem.type == "Audio"
                || questionItem.type == "Image"
                || questionItem.type == "File"
                || questionItem.type == "Zip"
                || questionItem.type == "ZipFolder") {
            Logger2.log(TAG, "uuid:${questionItem.uuid}")
            if (questionItem.uuid.isNotEmpty()) {
                val path = getResourceFileAbsolutePath(questionItem.uuid)
                Logger2.log(TAG, "uuid:${questionItem.uuid}  path:$path")
                if (path.isNotEmpty()) {
                    // For ZipFolder, the uuid becomes the absolute path of a subdirectory whose
                    // name lacks "__"; if several match, the last one listed wins.
                    if (questionItem.type == "ZipFolder") {
                        val folder = File(path)
                        if (folder.exists() && folder.isDirectory) {
                            folder.listFiles().forEach {
                                if (it.isDirectory) {
                                    val fileName = it.name
                                    if (!fileName.contains("__")) {
                                        questionItem.uuid = it.absolutePath
                                    }
                                }
                            }
                        }
                    } else {
                        questionItem.uuid = path
                    }
                } else {
                    Logger2.log(TAG, "path is null")
                }
            }
        }

        // Recursion into nested options happens for every content type, not only media types.
        if (questionItem.options.isNotEmpty()) {
            questionItem.options.forEach { body ->
                if (body.contents.isNotEmpty()) {
                    body.contents.forEach {
                        traverseBody(it)
                    }
                }
            }
        }
    }

    private fun reportResourceError(uuid: String) {
    }
}
