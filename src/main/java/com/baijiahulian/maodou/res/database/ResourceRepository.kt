package com.baijiahulian.maodou.res.database

/**
 * The resource types the app unpacks (ResourceType: type name, folder and file name), as
 * ResMigration writes them. The Room ResourceDatabase is not in this build, so the rows are kept
 * here; getResourceFileName answers like ResourceTypeDao.loadResourceFileName.
 */
class ResourceRepository private constructor() {

    private class ResourceType(val typeName: String, val zipPath: String, val fileName: String)

    private val types = listOf(
        ResourceType("gushi_payweb", "/", "payweb.zip"),
        ResourceType("gushi_memory", "/", "Memory.zip"),
        ResourceType("gushi_reviewclass", "/", "ReviewClass.zip"),
        ResourceType("gushi_gamehall", "/", "GameCenter.zip"),
        ResourceType("gushi_app", "/app", "app.apk"),
        ResourceType("gushi_voice", "/", "voice.zip"),
        ResourceType("gushi_readpoem", "/", "ReadPoem.zip"),
        ResourceType("gushi_interaction", "/", "animationInteraction.zip"),
        ResourceType("gushi_memory_3d", "/", "memory_3d.zip")
    )

    /** The file name of the type's package ("payweb.zip"), or null for an unknown type. */
    fun getResourceFileName(typeName: String): String? =
        types.firstOrNull { it.typeName == typeName }?.fileName

    /** The folder of the type's package ("/app" for the app's apk), or null for an unknown type. */
    fun getResourceDir(typeName: String): String? =
        types.firstOrNull { it.typeName == typeName }?.zipPath

    companion object {
        private val repository by lazy { ResourceRepository() }

        fun getInstance(): ResourceRepository = repository
    }
}
