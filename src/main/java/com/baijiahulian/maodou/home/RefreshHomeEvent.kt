package com.baijiahulian.maodou.home

/**
 * 首页的刷新事件
 */
class RefreshHomeEvent
