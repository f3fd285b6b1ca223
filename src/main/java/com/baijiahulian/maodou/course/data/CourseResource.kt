/*
 * Reads course.json and filelist.json from basePath with Gson as soon as the object is built,
 * registers the parsed file list with ResourceManager, then checks that every listed file resolves
 * by uuid and matches its md5. A missing JSON file, a missing resource or an md5 mismatch throws
 * RuntimeException from the constructor, so any built instance has passed these checks.
 */
package com.baijiahulian.maodou.course.data

import com.ixtavan.ei.common.utils.FileHashUtil
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

class CourseResource(var basePath: String) {

    private val TAG = "CourseResource"

    lateinit var courseModel: CourseModel
    lateinit var fileModel: FileModel   //文件信息

    init {
        prepare()
    }

    //读取并解析course.josn 和 filelist.json
    private fun prepare() {
        try {
            // Both streams are closed by use, and a FileNotFoundException for either JSON file is
            // rethrown as RuntimeException.
            FileInputStream("$basePath/course.json").use { course ->
                FileInputStream("$basePath/filelist.json").use { files ->
                    courseModel = Gson().fromJson<CourseModel>(InputStreamReader(course), CourseModel::class.java)
                    fileModel = Gson().fromJson<FileModel>(InputStreamReader(files), FileModel::class.java)
                }
            }
        } catch (e: FileNotFoundException) {
            throw RuntimeException("\"${basePath}文件丢失")
        }

        // This must run before md5Check, which looks each file up by uuid through ResourceManager.
        ResourceManager.putResource(basePath,fileModel)
        md5Check()
    }

    //验证文件的md5值
    private fun md5Check() {
        var start = System.currentTimeMillis()
        for (file in fileModel.files) {
            val resourceFile = ResourceManager.getResourceFile(file.uuid)
            if (resourceFile == null || !resourceFile.exists()) {
                throw RuntimeException("${file.name} 文件损坏 uuid不匹配")
            }
            val md5 = FileHashUtil.getMd5(resourceFile)
            if (file.md5 != md5) {
                throw RuntimeException("${file.name} 文件损坏 md5不匹配")
            }
        }
        XLog.debug(TAG,"md5Check: ${System.currentTimeMillis() -start}")
    }

}
