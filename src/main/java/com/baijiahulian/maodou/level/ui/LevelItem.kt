package com.baijiahulian.maodou.level.ui

import java.io.Serializable

/**
 * A level on the level page: its picture, name and description, and whether it is chosen.
 */
class LevelItem(
    val id: Int = 0,
    val name: String = "",
    val content: String = "",
    val imageUrl: String = "",
    var isSelected: Boolean = false
) : Serializable
