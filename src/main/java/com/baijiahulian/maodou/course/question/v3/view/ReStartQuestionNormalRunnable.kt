package com.baijiahulian.maodou.course.question.v3.view

/**
 * After a normal restart: the camera preview starts again.
 */
class ReStartQuestionNormalRunnable(private val parent: ReStartQuestionRunnable) : Runnable {
    override fun run() {
        parent.container.startPreview()
    }
}
