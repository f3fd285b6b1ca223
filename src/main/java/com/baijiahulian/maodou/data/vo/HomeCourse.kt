package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The course map of the home: the course the child is on, the page's theme, the camp kind, the
 * weeks (or the themed pages of weeks) and the tips a closed course plays.
 */
class HomeCourse(
    @SerializedName("currentCourseId") val currentCourseId: Int = 0,
    @SerializedName("homePageTheme") val homePageTheme: Int = 0,
    @SerializedName("campType") val campType: Int = 0,
    @SerializedName("weekInfoList") val weekInfoList: List<WeekInfo>? = null,
    @SerializedName("weekListInfo") val weekListInfo: List<WeekListInfo>? = null,
    @SerializedName("voiceList") val voiceList: List<VoiceBean> = emptyList()
) : Serializable
