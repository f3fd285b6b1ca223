package com.baijiahulian.maodou.common_athena.jsbridge

/**
 * The name under which JsBridge registers an event's handler with the page.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsBridgeEvent(val value: String)
