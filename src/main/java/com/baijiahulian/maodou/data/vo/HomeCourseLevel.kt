package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A level of the poem home's courses; the map offers the levels before and after the current one.
 */
class HomeCourseLevel(
    @SerializedName("levelId") var levelId: Int = 0,
    @SerializedName("levelName") var levelName: String = ""
) : Serializable
