package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The files of a work: its mixed video, its audio, its cover and its length.
 */
data class WorksResource(
    val videoUrl: String = "",
    val audioUrl: String = "",
    val coverUrl: String = "",
    val duration: Int = 0
) : Serializable
