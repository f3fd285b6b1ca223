/*
 * A Runnable that calls the container's startPreview and does nothing else.
 */
package com.baijiahulian.maodou.course.question.v3.view

/**
 * 重启题目预览任务
 */
internal class RestartQuestionPreviewTask(private val container : QVideoReadPoemContainerView) : Runnable{
    override fun run() {
        container.startPreview()
    }
}
