/*
 * Starts the preview, then after 100 ms runs the video task for data without calling next().
 */
package com.baijiahulian.maodou.course.question.v3.view

/**
 * 开启预览，稍后执行视频任务
 */
internal class QuestionFinishedVideoTask(private val container: QVideoReadPoemContainerView, private val data: Any) : Runnable{
    override fun run() {
        container.startPreview()
        container.postDelayed({
            container.doVideoTask(data)
        }, 100)
    }
}
