package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A course as the home and the server's popups name it: which course, week and version, and its
 * titles and page.
 */
class CourseInfo(
    @SerializedName("courseId") var courseId: Int = 0,
    @SerializedName("courseWeekId") var courseWeekId: Int = 0,
    @SerializedName("courseVersion") var courseVersion: Long = 0,
    @SerializedName("courseTitle") var courseTitle: String = "",
    @SerializedName("courseSessionName") var courseSessionName: String = "",
    @SerializedName("courseUrl") var courseUrl: String = ""
) : Serializable
