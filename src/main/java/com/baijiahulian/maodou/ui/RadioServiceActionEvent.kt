package com.baijiahulian.maodou.ui

/**
 * 伴听服务操作事件
 */
class RadioServiceActionEvent (val action: Int)
