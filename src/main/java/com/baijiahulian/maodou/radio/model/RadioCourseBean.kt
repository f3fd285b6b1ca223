package com.baijiahulian.maodou.radio.model

/** A course that can go into the custom list; isChecked when it is in the list. */
class RadioCourseBean {
    var courseId: Int = 0
    var name: String = ""
    var cover: String = ""
    var isChecked: Boolean = false
}
