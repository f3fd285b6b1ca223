package com.baijiahulian.maodou.utils

/**
 * A work to upload: its id, local file, owner, upload type and course.
 */
data class FileUploadItemModel(
    var opusId: Int = 0,
    var filePath: String = "",
    var uid: String = "",
    var type: Int = 0,
    var courseId: Int = 0
)
