package com.baijiahulian.maodou.common_athena.utils

import java.io.File

/**
 * Makes the file at path (and its folders) if it is not there yet.
 */
fun createFile(path: String): File {
    val file = File(path)
    file.parentFile?.mkdirs()
    if (!file.exists()) {
        file.createNewFile()
    }
    return file
}
