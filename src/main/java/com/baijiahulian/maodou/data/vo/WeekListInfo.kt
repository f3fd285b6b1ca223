package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of a themed home (poems, culture): its weeks and the course the child is on there.
 */
class WeekListInfo(
    @SerializedName("weekInfoList") var weekInfoList: List<WeekInfo>? = null,
    @SerializedName("currentCourseId") var currentCourseId: Int = 0
) : Serializable
