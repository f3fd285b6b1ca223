package com.baijiahulian.maodou.data.vo

/**
 * The poems a search found.
 */
class SearchResultResponse
