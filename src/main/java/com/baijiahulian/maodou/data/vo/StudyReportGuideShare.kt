package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The share settings that come with a study report poster; the transfer screen only logs them.
 * A result page shares them as a link: title, description, thumbnail and the page's url.
 */
class StudyReportGuideShare : Serializable {
    var title: String? = null
    var desc: String? = null
    var thumbUrl: String? = null
    var url: String? = null
}
