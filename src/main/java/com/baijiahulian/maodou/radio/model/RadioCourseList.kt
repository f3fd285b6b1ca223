package com.baijiahulian.maodou.radio.model

/** The courses a custom list is made from, by level. */
class RadioCourseList {
    var courseList: MutableList<RadioCourseListBean> = mutableListOf()
}
