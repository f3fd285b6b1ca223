package com.baijiahulian.maodou.ui

/**
 * 首次打开学习报告事件
 */
open class FristOpenStudyReportEvent
