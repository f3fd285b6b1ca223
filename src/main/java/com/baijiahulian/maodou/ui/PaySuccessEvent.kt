package com.baijiahulian.maodou.ui

/**
 * 支付成功
 */
class PaySuccessEvent
