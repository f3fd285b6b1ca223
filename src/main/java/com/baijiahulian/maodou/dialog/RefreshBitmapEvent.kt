package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap

/**
 * A new WeChat login QR code for the scan dialog.
 */
class RefreshBitmapEvent(val bitmap: Bitmap?)
