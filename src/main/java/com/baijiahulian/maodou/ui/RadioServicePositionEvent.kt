package com.baijiahulian.maodou.ui

/**
 * 伴听服务发出的时间事件
 */
class RadioServicePositionEvent (val time: Long)
