package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A course as the home and the server's popups name it: which course, week and version, and its
 * titles and page; its state on the map (status/trySeeState 1 open, progress 100 finished, expFlag
 * 1 an experience course, courseKind 3 a review course, -1 the parents' course) and its cover.
 */
class CourseInfo(
    @SerializedName("courseId") var courseId: Int = 0,
    @SerializedName("courseWeekId") var courseWeekId: Int = 0,
    @SerializedName("courseVersion") var courseVersion: Long = 0,
    @SerializedName("courseTitle") var courseTitle: String = "",
    @SerializedName("courseSessionName") var courseSessionName: String = "",
    @SerializedName("courseUrl") var courseUrl: String = "",
    @SerializedName("status") var status: Int = 0,
    @SerializedName("progress") var progress: Int = 0,
    @SerializedName("voiceIndex") var voiceIndex: Int = 0,
    @SerializedName("resourceUrl") var resourceUrl: String? = null,
    @SerializedName("videoAliYunId") var videoAliYunId: String = "",
    @SerializedName("courseName") var courseName: String = "",
    @SerializedName("coverUrl") var coverUrl: String = "",
    @SerializedName("defaultCoverUrl") var defaultCoverUrl: String = "",
    @SerializedName("trySeeState") var trySeeState: Int = 0,
    @SerializedName("expFlag") var expFlag: Int = 0,
    @SerializedName("courseKind") var courseKind: Int = 0,
    @SerializedName("finishTime") var finishTime: String = "",
    var weekIndex: Int = 0
) : Serializable
