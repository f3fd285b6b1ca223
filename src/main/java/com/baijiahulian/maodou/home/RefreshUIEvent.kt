package com.baijiahulian.maodou.home

/**
 * 刷新UI的事件
 */
class RefreshUIEvent
