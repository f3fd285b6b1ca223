package com.baijiahulian.maodou.common_athena.constant

/**
 * The hosts of the customer-service (IM) pages, one per backend environment. The addresses are
 * blank in the code, so each is a setting: the system property "maodou.athenaHost.<env>"
 * (product, beta, dev), empty when unset.
 */
enum class AthenaHost {
    PRODUCT, BETA, DEV;

    val host: String
        get() = System.getProperty("maodou.athenaHost.${name.lowercase()}", "")
}
