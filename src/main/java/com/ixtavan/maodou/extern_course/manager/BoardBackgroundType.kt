package com.ixtavan.maodou.extern_course.manager

/**
 * Whether a question is shown on a board, over a background, both or neither.
 */
enum class BoardBackgroundType {
    TYPE_BOARD_BG,
    TYPE_BOARD_NOBG,
    TYPE_NOBOARD_BG,
    TYPE_NOBOARD_NOBG,
}
