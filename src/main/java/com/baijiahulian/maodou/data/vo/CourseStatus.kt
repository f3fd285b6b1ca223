package com.baijiahulian.maodou.data.vo

/**
 * The server's state of one entry of a course's lesson list (verifySession, keyed by the entry
 * id): state 1 opens it, any other value keeps it locked; position is its place in the list,
 * starVal the stars earned, isTest marks the study report entry. isBookOwnStatus marks a status
 * the app built for the study report entry from its own name.
 */
data class CourseStatus(
    var isBookOwnStatus: Boolean = false,
    var state: Int = 0,
    var position: Int = 0,
    var name: String? = null,
    var starVal: Int = 0,
    var isTest: Boolean = false
)
