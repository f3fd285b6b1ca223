package com.ixtavan.maodou.extern_course.manager

/**
 * What a parsed regulation is; QRegulationManager picks the post and end times by it.
 */
enum class ExerciseType {
    TYPE_VOICE,
    VOICE_NOBG,
    CHOICE_HAS_BOARD,
    CHOICE_NO_BOARD,
    READ_POEM,
    DRAG_SELECT,
    FIND,
    LINE,
    LINEREAD,
    MIND_MAP,
    READ_PICTURE_BOOKS,
    READ_COLLECT_WORD_CARDS,
    READ_WORD,
    DRAG_FILL,
    SMALL_GAME,
    FIND_WORD,
    TEXT_CHOICE,
}
