package com.baijiahulian.maodou.dialog

/**
 * Tells the home screen that the course of an operating activity was left; state says how.
 */
class ActivityDialogCloseEvent(val activityId: Int, val state: Int)
