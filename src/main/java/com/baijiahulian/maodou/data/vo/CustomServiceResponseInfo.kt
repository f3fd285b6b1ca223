/*
 * Gson-mapped holder for three strings from the server; every field defaults to empty, so a
 * missing JSON key yields an empty string or list rather than null.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class CustomServiceResponseInfo constructor(
    @SerializedName("teacherQrCode") val teacherQrCode: String = "",
    @SerializedName("teacherWechat") val teacherWechat: String = "",
    @SerializedName("introductionInfo") val introductionInfo: MutableList<String> = ArrayList()
) {
    /**
     * Single quotes around the strings keep empty values visible in the output.
     */
    override fun toString(): String {
        return "CustomServiceResponseInfo(teacherQrCode='$teacherQrCode', teacherWechat='$teacherWechat', introductionInfo=$introductionInfo)"
    }
}
