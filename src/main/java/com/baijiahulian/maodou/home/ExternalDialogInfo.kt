package com.baijiahulian.maodou.home

/**
 * A popup the home was asked to show: for which course, from where (0 home, 1 study report, 2 try)
 * and which popup type.
 */
data class ExternalDialogInfo(var courseId: Int, var from: Int, var dialogId: Int)
