package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The course map of the home: the course the child is on and the page's theme.
 */
class HomeCourse(
    @SerializedName("currentCourseId") val currentCourseId: Int = 0,
    @SerializedName("homePageTheme") val homePageTheme: Int = 0
) : Serializable
