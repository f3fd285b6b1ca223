package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The home's buy entry: shown when canBuy is 1, opening buyUrl; also the add-teacher entry.
 */
class CanBuyInfo(
    @SerializedName("canBuy") var canBuy: Int = 0,
    @SerializedName("buyUrl") var buyUrl: String? = null,
    @SerializedName("addTeacherInfo") var addTeacherInfo: AddTeacherInfo = AddTeacherInfo()
) : Serializable
