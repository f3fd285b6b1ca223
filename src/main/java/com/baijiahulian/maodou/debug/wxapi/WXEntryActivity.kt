package com.baijiahulian.maodou.debug.wxapi

/**
 * Empty subclass that places the WeChat entry activity under this package's wxapi path.
 */
class WXEntryActivity : com.baijiahulian.maodou.wxapi.WXEntryActivity()
