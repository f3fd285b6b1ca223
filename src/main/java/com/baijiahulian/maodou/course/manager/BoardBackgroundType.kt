package com.baijiahulian.maodou.course.manager

/**
 * Whether a voice question shows a board (its text) and a board background (its image).
 */
enum class BoardBackgroundType {
    TYPE_BOARD_BG,
    TYPE_NOBOARD_BG,
    TYPE_BOARD_NOBG,
    TYPE_NOBOARD_NOBG
}
