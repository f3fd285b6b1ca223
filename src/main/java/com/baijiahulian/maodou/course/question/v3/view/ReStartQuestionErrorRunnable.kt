package com.baijiahulian.maodou.course.question.v3.view

/**
 * After an error clip: the container goes back to the camera preview.
 */
class ReStartQuestionErrorRunnable(private val parent: ReStartQuestionRunnable) : Runnable {
    override fun run() {
        parent.container.startPreview()
    }
}
