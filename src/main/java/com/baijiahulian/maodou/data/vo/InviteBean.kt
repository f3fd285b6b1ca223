/*
 * Gson-mapped holder for an invite URL, defaulting to an empty string when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class InviteBean(
    @SerializedName("inviteUrl")
    val inviteUrl: String = ""
)
