package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The poems a search found.
 */
class SearchResultResponse(
    @SerializedName("list") val list: List<SearchResultModel> = emptyList()
)
