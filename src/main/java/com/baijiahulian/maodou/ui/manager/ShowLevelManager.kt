package com.baijiahulian.maodou.ui.manager

/**
 * The level the profile shows for the child, as the last profile edit returned it.
 */
class ShowLevelManager private constructor() {
    companion object {
        val instance: ShowLevelManager by lazy { ShowLevelManager() }
    }

    private var level = 0

    fun setShowLevel(level: Int) {
        this.level = level
    }

    fun getShowLevel(): Int = level
}
