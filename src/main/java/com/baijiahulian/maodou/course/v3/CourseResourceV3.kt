/*
 * Loads an unpacked course folder as soon as the object is built. It parses course.json and
 * filelist.json with Gson and reports success. It then registers the file list with
 * ResourceManager under basePath and walks that list. Each listed file that is a regular file gets
 * its MD5 computed, and zip files are extracted next to themselves and then deleted.
 */
package com.baijiahulian.maodou.course.v3

import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.utils.FileHashUtil
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.data.FileModel
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.ZipUtils
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.util.HashMap

class CourseResourceV3 constructor(var basePath: String) {

    private val TAG = "CourseResourceV3"

    /**
     * Both lateinit fields are set in prepare; if either JSON file is missing, the constructor
     * throws before they can be read.
     */
    lateinit var courseModel: CourseModelV3
    lateinit var fileModel: FileModel

    init {
        prepare()
    }

    private fun prepare() {
        XLog.d(TAG, "prepare")
        XLog.d(TAG, "this $this prepare called basePath:$basePath")
        try {
            courseModel = FileInputStream("$basePath/course.json").use { Gson().fromJson(InputStreamReader(it), CourseModelV3::class.java) }
            fileModel = FileInputStream("$basePath/filelist.json").use { Gson().fromJson(InputStreamReader(it), FileModel::class.java) }
            val param = HashMap<String, Any>()
            param["course"] = Constants.magicStoneNumber
            ReportUtils.reportWithSelfServer("main_process", "resolved_resource_package_success", param)
        } catch (e: FileNotFoundException) {
            XLog.d(TAG, "prepare error " + e.message)
            ReportConstants.reportBlockMonitor(Constants.magicStoneNumber.toString(), "", "", 0, "", "", "", "", "")
            throw RuntimeException("\"$basePath" + e.message)
        }
        // md5Check resolves each url through ResourceManager, so the list is registered before it
        // runs.
        ResourceManager.putResource(basePath, fileModel)
        md5Check()
    }


    private fun md5Check() {
        XLog.d(TAG, "md5Check")
        val currentTimeMillis = System.currentTimeMillis()
        for (file in fileModel.files) {
            val file1 = ResourceManager.getResourceFile(file.url)
            // A url that resolves to null, or to something that is not a regular file, is skipped.
            if(file1 != null ){
                if (file1.isFile) {
                    val md5 = FileHashUtil.getMd5(file1)
                    if (file.md5 == md5) {
                    } else {
                        //TODO 文件md5 不一致
                    }
                    if (file1.absolutePath.endsWith(".zip")) {
                        XLog.d(TAG,"")
                        // Every ".zip" in the path is removed to name the target folder, e.g.
                        // /c/pic.zip extracts to /c/pic.
                        ZipUtils.unzip(file1, file1.absolutePath.replace(".zip", ""))
                        //删掉压缩包
                        file1.delete()
                        XLog.d(TAG,"")
                    }
                }
            }

        }
        // Logs how many milliseconds the whole pass took.
        XLog.d(TAG, "md5Check: ${System.currentTimeMillis() - currentTimeMillis}")
    }


}
