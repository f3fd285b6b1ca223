package com.baijiahulian.maodou.course.v3

import java.io.Serializable

/**
 * A question of a session as course.json holds it. type (the question type, as registered in
 * QuestionConfig) picks the view and the regulation; contents, timeStamps and the options hold
 * what the regulation parses. startTime is the point (ms, as text) in the session video where it
 * begins; postTime is set from the product timestamp when there is one.
 */
class Question : Serializable {
    var id: Int = 0
    var questionId: Int = 0
    var qTypeId: Int = 0
    var type: Int = 0
    var courseId: Int = 0
    var sessionId: Int = 0
    var index: Int = 0
    var title: String = ""
    var startTime: String = ""
    var postTime: String = ""
    var contents: MutableList<QBaseContent> = mutableListOf()
    var timeStamps: MutableList<QBaseContent> = mutableListOf()
    var options: MutableList<QOption> = mutableListOf()
    var answerOptions: MutableList<QOption> = mutableListOf()
    var extraContents: MutableList<QBaseContent> = mutableListOf()

    override fun toString(): String =
        "Question(id=$id, questionId=$questionId, qTypeId=$qTypeId, type=$type, sessionId=$sessionId, contents=$contents, timeStamps=$timeStamps, options=$options)"
}
