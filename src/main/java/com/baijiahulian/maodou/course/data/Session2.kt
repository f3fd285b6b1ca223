package com.baijiahulian.maodou.course.data

import java.io.Serializable

/**
 * A session of the older course model: its id, the resource its pages come from and its
 * questions.
 */
class Session2 : Serializable {
    var id: String = ""
    var resource: String = ""
    var questions: MutableList<Question2> = mutableListOf()
    // a picture book's course.json: the session's type, its page url and the sessions under it
    var type: Int = 0
    var url: String = ""
    var sessions: MutableList<Session2> = mutableListOf()
    // an extension course's session (ExtendResourceDataBridge): its title, cover and background
    var title: String = ""
    var coverUrl: String = ""
    var backgroundImage: String = ""
}
