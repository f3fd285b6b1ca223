package com.baijiahulian.maodou.poet.recognize

/**
 * One recognition to run: where the take is recorded, its language, and the longest it may last.
 */
data class AudioDetectorInfoModel(
    val taskfrom: String,
    val filePath: String,
    val isCancel: Boolean,
    val evalLang: Int,
    val enableDetector: Boolean,
    val maximumDuration: Long,
    val tag: String
)
