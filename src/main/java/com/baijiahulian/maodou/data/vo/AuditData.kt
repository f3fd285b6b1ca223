package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The audit switch of this device: auditStatus above 0 means the store review is on, envType 1
 * the test environment; loginLead sends new users to the login lead page.
 */
class AuditData(
    @SerializedName("auditStatus")
    val auditStatus: Int = 0,
    @SerializedName("envType")
    val envType: Int = 0,
    @SerializedName("loginLead")
    val loginLead: Boolean = false,
    @SerializedName("extra")
    val extra: String? = null
)
