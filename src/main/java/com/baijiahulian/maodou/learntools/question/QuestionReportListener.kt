/*
 * Callback through which a listener is told that a sub-question has finished.
 */
package com.baijiahulian.maodou.learntools.question

interface QuestionReportListener {
    /**
     * index:已经完成的题号
     */
    fun onSubQuestionFinshed(index: Int)
}
