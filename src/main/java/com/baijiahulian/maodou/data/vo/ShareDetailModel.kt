package com.baijiahulian.maodou.data.vo

/**
 * What a shared work shows: its title, picture and link; for a study record also the poster
 * (guidePop), its link share (guideShare) and the course's cover and name.
 */
data class ShareDetailModel(
    var title: String = "",
    var desc: String = "",
    var imageUrl: String = "",
    var url: String = "",
    var guidePop: StudyReportGuidePop? = null,
    var guideShare: StudyReportGuideShare? = null,
    var courseCover: String = "",
    var courseName: String = ""
)
