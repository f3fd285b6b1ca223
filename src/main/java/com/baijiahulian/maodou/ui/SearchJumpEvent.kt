package com.baijiahulian.maodou.ui

import com.baijiahulian.maodou.data.vo.SearchResultModel

/**
 * 搜索结果传递
 */
class SearchJumpEvent (val courseInfo : SearchResultModel)
