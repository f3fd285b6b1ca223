package com.ixtavan.ei.common.config

/**
 * The audit switch answer of this start (SplashActivity fills it from the backend), kept for this
 * process only.
 */
object AuditConfig {
    var isAuditOpen = false
    var isTestEnv = false
    var isLoginLead = false
    var auditExtra: String? = null
}
