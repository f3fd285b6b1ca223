/*
 * A Runnable that only calls startPreview on the container when it runs.
 */
package com.baijiahulian.maodou.course.question.v3.view

/**
 * 重启题目时开启预览
 */
internal class RestartQuestionPreviewRetryTask(private val container: QVideoReadPoemContainerView) : Runnable{
    override fun run() {
        container.startPreview()
    }
}
