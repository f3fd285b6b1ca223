package com.baijiahulian.maodou.data.vo

/**
 * The server's state of one entry of an activity course's list (verifySession v2): state 1 opens
 * it; endFlag 1 marks it done; verifyList holds the abilities the entry checks (4: the session to
 * jump to, 26: the best reading score).
 */
data class CourseStatusV2(
    var isBookOwnStatus: Boolean = false,
    var state: Int = 0,
    var position: Int = 0,
    var name: String? = null,
    var starValue: Int = 0,
    var endFlag: Int = 0,
    var isStudyReport: Boolean = false,
    var greyUser: Boolean = false,
    var verifyList: List<VerifySessionBean> = emptyList()
)
