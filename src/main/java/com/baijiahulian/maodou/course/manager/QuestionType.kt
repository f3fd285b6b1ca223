package com.baijiahulian.maodou.course.manager

/**
 * The kinds of question a regulation describes; set on the regulation when it is parsed and used
 * to pick how its answer time is read (QRegulationManager.getPostTime).
 */
enum class QuestionType {
    TYPE_VOICE,
    CHOICE_HAS_BOARD,
    CHOICE_NO_BOARD,
    LEARN_WORD,
    READ_WORD,
    WRITE_WORD,
    READ_POEM,
    BUBBLE,
    HITHANDS,
    LIGHT,
    VIDEO_READ_POEM,
    LONGPRESS,
    PULLPRESS,
    BRID,
    VIDEO_CONTAINER
}
