package com.ixtavan.maodou.extern_course.data

/**
 * filelist.json of a course package: every resource file with the uuid the questions name it by,
 * its path inside the package and its MD5.
 */
data class FileModel(
    var files: List<FileItem> = emptyList(),
)

data class FileItem(
    var uuid: String = "",
    var name: String = "",
    var path: String = "",
    var url: String = "",
    var md5: String = "",
)
