package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * One of the user's works in the works list.
 */
data class WorksDetails(
    val id: Int = 0,
    val title: String = "",
    val createTime: String = "",
    val shareUrl: String = "",
    val resource: WorksResource = WorksResource()
) : Serializable
