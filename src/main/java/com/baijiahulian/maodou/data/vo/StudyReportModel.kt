package com.baijiahulian.maodou.data.vo

/**
 * The id of a course's study report.
 */
data class StudyReportModel(
    var reportId: Int = 0
)
