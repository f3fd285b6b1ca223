package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What the home shows around the course map (entries, customised courses): the buy and add-teacher
 * entries, the popups the server queues, the poem-card dot, the VIP state, the course level and the
 * parent's identity (1: the think tank, at identityUrl), the current course's index, and the
 * customised-course and course-information entries.
 */
class HomeInfo(
    @SerializedName("canBuyInfo") val canBuyInfo: CanBuyInfo? = null,
    @SerializedName("dialogInfo") val dialogInfo: List<CommonRouteDialogBean>? = null,
    @SerializedName("poemCardNewFlag") val poemCardNewFlag: Int = 0,
    @SerializedName("vipState") val vipState: Int = 0,
    @SerializedName("courseLevel") val courseLevel: Int = 1,
    @SerializedName("identity") val identity: Int = 0,
    @SerializedName("identityUrl") val identityUrl: String? = null,
    @SerializedName("currentCourseIndex") val currentCourseIndex: Int = -1,
    @SerializedName("addFriendActivation") val addFriendActivation: Int = 0,
    @SerializedName("customCourseStatus") val customCourseStatus: Int = 0,
    @SerializedName("courseInformationStatus") val courseInformationStatus: Int = 0,
    @SerializedName("customizeList") val customizeList: List<Any>? = null
) : Serializable
