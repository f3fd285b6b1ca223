/*
 * Prepares a course directory while the object is being built. It parses course.json and
 * filelist.json with Gson, registers the file list with ResourceManager under the base path, then
 * checks each listed file's MD5 and unpacks any zip among them. Construction throws
 * RuntimeException when either JSON file is missing or a digest differs, so a returned instance
 * has both models set.
 */
package com.ixtavan.maodou.extern_course.manager

import com.ixtavan.ei.common.utils.FileHashUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.data.CourseModelV3
import com.ixtavan.maodou.extern_course.data.FileModel
import com.baijiahulian.maodou.utils.ZipUtils
import com.google.gson.Gson

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

/**
 * 需要初始化的都放这个文件中
 * 初始化解析jsonfaile
 * 解压zip
 * md5 check
 */
class CourseResourceV3(var basePath: String) {
    private val TAG = "CourseResourceV3"
    lateinit var courseModel: CourseModelV3
    lateinit var fileModel: FileModel

    init {
        prepare()
    }

    private fun prepare() {
        XLog.instance.debug(TAG, "prepare")
        XLog.instance.debug(TAG, "this $this prepare called basePath:$basePath")
        try {
            val courseJsonStream = FileInputStream("$basePath/course.json")
            // use closes the stream even when Gson throws.
            courseModel = courseJsonStream.use { Gson().fromJson(InputStreamReader(it), CourseModelV3::class.java) }
            val fileJsonStream = FileInputStream("$basePath/filelist.json")
            fileModel = fileJsonStream.use { Gson().fromJson(InputStreamReader(it), FileModel::class.java) }
        } catch (e: FileNotFoundException) {
            XLog.instance.debug(TAG, "prepare error ${e.message}")
            throw RuntimeException("$basePath 文件损坏 e.message ：${e.message}")
        }
        // Registration must come first, because md5Check looks files up through ResourceManager by
        // uuid.
        ResourceManager.putResource(basePath, fileModel)
        md5Check()
    }

    private fun md5Check() {
        XLog.instance.debug(TAG, "md5Check")
        val start = System.currentTimeMillis()
        fileModel.files.forEach {
            val file = ResourceManager.getResourceFile(it.uuid)
            // Entries with no file, or whose path is a directory, are skipped without error.
            if (file != null && file.isFile) {
                val fileMd5 = FileHashUtil.getMd5(file)
                if (it.md5 != fileMd5) {
                    throw RuntimeException("${it.name} 文件损坏")
                }
                if (file.absolutePath.endsWith(".zip")) {
                    XLog.instance.debug(TAG, "解压zip文件")
                    // Unpacks into the path with the .zip text removed, for example /c/a.zip into
                    // /c/a, then deletes the archive.
                    ZipUtils.unzip(file, "${file.absolutePath}".replace(".zip", ""))
                    file.delete()
                    XLog.instance.debug(TAG, "删除zip文件")
                }
            }
        }
        XLog.instance.debug(TAG, "md5Check: ${System.currentTimeMillis() - start}")
    }
}
