package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A poem the search found: its course, name, dynasty and author, its kind (1 a poem course, 6 an
 * extern course) and whether the child may learn it now (1). The search list reads it through the
 * short accessors a() author, b() dynasty, d() name, g() kind, p() learnable.
 */
class SearchResultModel(
    @SerializedName("courseId") var courseId: Int = 0,
    @SerializedName("poemName") var poemName: String = "",
    @SerializedName("dynasty") var dynasty: String = "",
    @SerializedName("author") var author: String = "",
    @SerializedName("type") var type: Int = 0,
    @SerializedName("canLearn") var canLearn: Int = 0
) : Serializable {
    fun a(): String = author
    fun b(): String = dynasty
    fun d(): String = poemName
    fun g(): Int = type
    fun p(): Int = canLearn
}
