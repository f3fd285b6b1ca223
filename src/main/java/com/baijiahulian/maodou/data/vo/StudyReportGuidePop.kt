package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The study report poster a child shares: the picture, the child (avatar, nickname), what was
 * learned (poems, recitations or words read, expressions) and the QR code that leads back.
 */
class StudyReportGuidePop(
    val posterUrl: String? = null,
    val avatarUrl: String? = null,
    val nickName: String? = null,
    val poemCount: Int = 0,
    val workCount: Int = 0,
    val readWordCount: Int = 0,
    val expressCount: Int = 0,
    val qrCodeUrl: String? = null,
    val poemName: String? = null,
    /** How a result page shares it: 1 a web page, 2 the mini program at miniProgramPath. */
    val shareType: Int = 0,
    val miniProgramPath: String? = null
) : Serializable
