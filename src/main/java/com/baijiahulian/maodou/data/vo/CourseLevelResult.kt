package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The course levels the child can switch between.
 */
class CourseLevelResult(
    @SerializedName("levelList") val levelList: List<CourseLevel> = emptyList()
)
