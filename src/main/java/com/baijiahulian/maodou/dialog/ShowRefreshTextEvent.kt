package com.baijiahulian.maodou.dialog

/**
 * Shows (true) or hides the scan dialog's "refresh the QR code" tip.
 */
class ShowRefreshTextEvent(val show: Boolean)
