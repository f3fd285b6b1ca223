package com.baijiahulian.maodou.learntools.model

import com.baijiahulian.maodou.data.vo.PictureModel
import java.io.Serializable

/**
 * The picture home's list: the levels (the one chosen last), the books of each level, the course
 * banner at the head of the list and the text at its tail.
 */
class PictureModelRespone(
    val levels: MutableList<PictureLevel> = mutableListOf(),
    val books: MutableList<PictureBooks> = mutableListOf(),
    val icon: PictureIcon = PictureIcon(),
    val footer: String = "",
    val lastLevel: Int = 0
) : Serializable {
    override fun toString(): String = "PictureModelRespone(levels=$levels, books=$books, lastLevel=$lastLevel)"
}

class PictureLevel(val levelId: Int = 0, val levelName: String = "") : Serializable {
    override fun toString(): String = "PictureLevel($levelId, $levelName)"
}

/** The course banner: shown when show is 1, with its animation's url. */
class PictureIcon(val show: Int = 0, val image: String = "") : Serializable

/** The books of one level (0: all levels). */
class PictureBooks(
    val level: Int = 0,
    val levelName: String = "",
    val pictureList: MutableList<PictureModel> = mutableListOf()
) : Serializable {
    override fun toString(): String = "PictureBooks(level=$level, pictureList=${pictureList.map { it.id }})"
}
