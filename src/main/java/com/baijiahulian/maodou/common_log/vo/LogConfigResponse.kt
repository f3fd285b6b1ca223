package com.baijiahulian.maodou.common_log.vo

/**
 * The log settings the log server answers: whether the log switch is offered (not 0).
 */
class LogConfigResponse(val logReportFlag: Int = 0)
