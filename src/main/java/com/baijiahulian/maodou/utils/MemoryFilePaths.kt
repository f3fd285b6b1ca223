package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.CourseApplication
import java.io.File

/*
 * The folders of the memory review, read through FileUtils2: the memory cards' bundles and the
 * resource packages, under the files folder; deleting a file or a folder.
 */

/** Where the memory cards' bundles go; ends with a separator. */
fun FileUtils2.getMemoryDir(): String =
    CourseApplication.instance.filesDir.absolutePath + File.separator + "memory" + File.separator

/** Where resource packages go; ends with a separator. */
fun FileUtils2.getResourceRootPath(): String =
    CourseApplication.instance.filesDir.absolutePath + File.separator + "resource" + File.separator

/** Free space of the files folder in MB, as getAvailableMemorySize. */
fun FileUtils2.getAvailableSize(): Long = getAvailableMemorySize()

/** Deletes a file, or a folder with everything in it. */
fun FileUtils2.deleteFile(path: String): Boolean = delete(path)

/** Deletes a folder with everything in it; no path, nothing to delete. */
fun FileUtils2.deleteDir(path: String?): Boolean = path.isNullOrEmpty() || delete(path)
