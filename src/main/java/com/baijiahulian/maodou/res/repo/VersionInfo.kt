package com.baijiahulian.maodou.res.repo

/**
 * The version record of a resource package.
 */
data class VersionInfo(
    var versionNumber: Long = 0
)
