package com.baijiahulian.maodou.poet.poets.data

import com.google.gson.annotations.SerializedName

/**
 * The answer of v1/ai/poet/List: the poets in the order the pager shows them.
 */
class AIPoetsData(
    @SerializedName("poets")
    val poets: List<AIPoetItemData> = ArrayList()
)
