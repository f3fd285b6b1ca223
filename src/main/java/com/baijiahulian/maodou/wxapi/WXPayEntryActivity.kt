/*
 * Gives the app its own WeChat pay callback activity by inheriting the pay SDK's.
 */
package com.baijiahulian.maodou.wxapi

class WXPayEntryActivity : com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity()
