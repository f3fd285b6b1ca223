/*
 * Exposes the pay SDK's WeChat pay entry activity unchanged in this package.
 */
package com.baijiahulian.maodou.debug.wxapi

class WXPayEntryActivity : com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity()
