package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The add-the-class-teacher entry of the home: shown when visible is 1, opening url.
 */
class AddTeacherInfo(
    @SerializedName("url") var url: String = "",
    @SerializedName("fromType") var fromType: Int = -1,
    @SerializedName("visible") var visible: Int = 0
) : Serializable {
    override fun toString(): String = "AddTeacherInfo(url=$url, fromType=$fromType, visible=$visible)"
}
