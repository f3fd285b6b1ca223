package com.baijiahulian.maodou.data.vo

/**
 * A page of the user's works (v1/user/opus/list).
 */
data class Works(val list: List<WorksDetails> = emptyList())
