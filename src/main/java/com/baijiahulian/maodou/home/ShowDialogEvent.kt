package com.baijiahulian.maodou.home

/**
 * Asks the home screen to show its dialog for a course: type 1 when a trial course is left, type
 * 2 when its study report was seen.
 */
class ShowDialogEvent(val type: Int, val courseId: Int)
