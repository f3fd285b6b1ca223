package com.ixtavan.maodou.extern_course.data

/**
 * A key/value entry of a question. Resource entries (type Audio, Image, File, Zip, ZipFolder)
 * name their file by uuid, which ResourceManager resolves to a path.
 */
data class QBaseContent(
    var key: String = "",
    var value: String = "",
    var type: String = "",
    var uuid: String = "",
    var options: List<QOption> = emptyList(),
)
