package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * A picture-book course as the learn screens open it: the course, its cover and type, and where
 * its resources (package and H5 page) are, with their version and MD5.
 */
class PictureModel() : Serializable, Comparable<PictureModel> {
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

    // the picture book as the learn tools show it: its id and names, the package and H5 page it
    // is read from, the poem, whether a ticket lets it be read, its lock and read state and the
    // last recite score
    var id: Int = 0
    var name: String = ""
    var title: String = ""
    var bookId: Int = 0
    var bookName: String = ""
    var coverUrl: String = ""
    var webUrl: String = ""
    var version: Long = 0
    var poem: PicturePoem = PicturePoem()
    var canRead: Int = 1
    var lockStatus: Int = 0
    var readStatus: Int = 0
    var score: Int = 0
    var highestScore: Int = 0
    var downloadState: Int = 0

    constructor(id: Int = 0, name: String = "", version: Long = 0, webUrl: String = "", resourceUrl: String = "") : this() {
        this.id = id
        this.name = name
        this.version = version
        this.webUrl = webUrl
        this.resourceUrl = resourceUrl
    }

    /** Books in the order of their ids. */
    override fun compareTo(other: PictureModel): Int = id.compareTo(other.id)

    override fun toString(): String = "PictureModel(id=$id, name=$name, canRead=$canRead, score=$score)"
}
