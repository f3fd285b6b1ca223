package com.baijiahulian.maodou.common_log.vo

/**
 * The log settings the log server answers; the app reads none of its fields yet.
 */
class LogConfigResponse
