package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A week of the course map: its title and time label, whether it is open (status and
 * unlockState 1), its kind (weekType 1 experience, 2 try) and its courses in order.
 */
class WeekInfo(
    @SerializedName("weekId") var weekId: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("time") var time: String = "",
    @SerializedName("status") var status: Int = 0,
    @SerializedName("unlockState") var unlockState: Int = 0,
    @SerializedName("weekType") var weekType: Int = 0,
    @SerializedName("courseInfoList") var courseInfoList: List<CourseInfo> = emptyList()
) : Serializable
