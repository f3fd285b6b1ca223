package com.baijiahulian.maodou.ui.manager

/**
 * What the screens share about the signed-in user's setup: the owner id a WeChat login gives.
 */
class UiManager {
    var ownerId: String = ""

    companion object {
        val instance: UiManager by lazy { UiManager() }
    }
}
