package com.baijiahulian.maodou.dialog

/**
 * Tells the poem home that a route dialog it opened is shown (true) or gone (false).
 */
class HomePoemEvent(val isShow: Boolean)
