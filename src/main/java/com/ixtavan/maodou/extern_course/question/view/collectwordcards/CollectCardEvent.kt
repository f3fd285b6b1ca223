package com.ixtavan.maodou.extern_course.question.view.collectwordcards

/**
 * Posted on EventBus while a word card is held (true) and when it is let go or collected
 * (false).
 */
data class CollectCardEvent(val isTouching: Boolean)
