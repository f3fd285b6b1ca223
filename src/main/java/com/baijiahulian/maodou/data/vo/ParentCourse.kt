package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The parents' course the poem home shows on the map after the course showAfterCourseId.
 */
class ParentCourse(
    @SerializedName("id") var id: String = "",
    @SerializedName("coverUrl") var coverUrl: String = "",
    @SerializedName("showAfterCourseId") var showAfterCourseId: Int = 0
) : Serializable
