package com.baijiahulian.maodou.poet.choice.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A theme to talk about with a poet. status 1 can be chosen; its course package (name, URL,
 * version) is downloaded and unpacked before the talk.
 */
class AIPoetCourseItemData(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("poemName")
    val poemName: String = "",
    @SerializedName("coursePicUrl")
    val coursePicUrl: String = "",
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("packageName")
    val packageName: String = "",
    @SerializedName("resourceUrl")
    val resourceUrl: String = "",
    @SerializedName("version")
    val version: Long = 0
) : Serializable
