package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * A picture-book course as the learn screens open it: the course, its cover and type, and where
 * its resources (package and H5 page) are, with their version and MD5.
 */
class PictureModel : Serializable {
    var courseId: Int = 0
    var weekCourseId: Int = 0
    var courseName: String = ""
    var courseCover: String = ""
    var courseType: Int = 0
    var courseTypeName: String = ""
    var courseOrder: Int = 0
    var isExperiential: Int = 0
    var isEnable: Int = 0
    var resourceUrl: String = ""
    var resourceMd5: String = ""
    var resourceVersion: Long = 0
    var resourceH5: String = ""
}
