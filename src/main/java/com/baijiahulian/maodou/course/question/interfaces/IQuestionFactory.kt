/*
 * Callers register a view class under an int type, optionally with a regulation class. They then
 * ask for a view by type, by question, or by position and type, or for just the regulation.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.content.Context
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.BaseQuestionView

/**
 * Maps a question type to its view and regulation classes and builds them.
 */
interface IQuestionFactory {
    fun register(type: Int, viewClass: Class<out BaseQuestionView>)

    fun register(type: Int, viewClass: Class<out BaseQuestionView>, regulationClass: Class<out BaseRegulation>)

    fun getQuestionTypeCount(): Int

    fun getBaseQuestionView(context: Context?, type: Int): BaseQuestionView

    fun getBaseQuestionView(context: Context?, question2: Question2): BaseQuestionView

    fun getBaseQuestionView(context: Context?, position: Int?, type: Int): BaseQuestionView

    /**
     * The return type is non-null; per ErrorRegulation, a type with no usable regulation class
     * yields that class.
     */
    fun getBaseQuestionRegulation(position: Int?, type: Int): BaseRegulation
}
