/*
 * Callback interface whose implementers decide what stopEvaluate halts.
 */
package com.baijiahulian.maodou.course.question.view

interface EvaluationActionListener {
  fun stopEvaluate()
}
