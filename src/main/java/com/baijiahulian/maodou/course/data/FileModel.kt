package com.baijiahulian.maodou.course.data

/**
 * filelist.json of a course package: every file with the uuid the questions name it by, its name
 * inside the package, the url it came from and its MD5.
 */
class FileModel {
    var files: MutableList<FileItem> = mutableListOf()
}

class FileItem {
    var uuid: String = ""
    var name: String = ""
    var fileName: String = ""
    var url: String = ""
    var md5: String = ""
}
