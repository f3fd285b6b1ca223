package com.baijiahulian.maodou.data.vo

/**
 * A course's learning report: where it is shown, whether the server wants its popup shown first
 * (the popup comes in the envelope's w), and the first course the user finished.
 */
data class LearnReport(
    var reportUrl: String = "",
    var isNeedPop: Boolean = false,
    var firstFinishedCourseId: Int = 0,
    /** The study record the report's share detail is asked by. */
    var recordId: Int = 0
)
