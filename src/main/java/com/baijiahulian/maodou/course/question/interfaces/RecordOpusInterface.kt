/*
 * Callback that receives the HasOpus record from QuestionListener.hasRecordOpus.
 */
package com.baijiahulian.maodou.course.question.interfaces

import com.baijiahulian.maodou.data.vo.HasOpus

/**
 *return  RecordOpus记录
 */
interface RecordOpusInterface {
    fun getRecordOpusSuccess(hasOpus: HasOpus)
}
