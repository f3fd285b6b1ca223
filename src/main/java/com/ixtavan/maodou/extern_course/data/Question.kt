package com.ixtavan.maodou.extern_course.data

/**
 * A question as the course package holds it. qTypeId picks the question view and regulation
 * (QuestionConfigInit); contents and timestamps are key/value pairs keyed by QContentKey.
 */
data class Question(
    var id: Int = 0,
    var questionId: Int = 0,
    var qTypeId: Int = 0,
    var typeId: Int = 0,
    var type: String = "",
    var subjectId: Int = 0,
    var grade: Int = 0,
    var uuid: String = "",
    var audio: String = "",
    var stem: List<QBaseContent> = emptyList(),
    var options: List<QOption> = emptyList(),
    var answerOptions: List<QOption> = emptyList(),
    var analysis: List<QBaseContent> = emptyList(),
    var contents: List<QBaseContent>? = null,
    var timestamps: List<QBaseContent>? = null,
)

/**
 * An option of a question; optionType 1 marks the right one.
 */
data class QOption(
    var name: String = "",
    var optionType: Int = 0,
    var contents: List<QBaseContent> = emptyList(),
)
