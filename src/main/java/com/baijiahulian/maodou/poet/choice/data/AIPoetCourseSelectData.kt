package com.baijiahulian.maodou.poet.choice.data

import com.google.gson.annotations.SerializedName

/**
 * The answer of v1/ai/poet/courseList: a poet's themes.
 */
class AIPoetCourseSelectData(
    @SerializedName("items")
    val items: List<AIPoetCourseItemData> = ArrayList()
)
