package com.baijiahulian.maodou.poet.recognize

/**
 * What a recognition tells: the words heard so far, an error, the final words, or that nothing
 * was said.
 */
interface ILiveCourseRecognizeListener {
    fun onRecognizing(recognizeEntity: LiveCourseRecognizeActionDataEntity)
    fun onError(errorCode: Int, errorMsg: String, recognizeEntity: LiveCourseRecognizeActionDataEntity)
    fun onSuccess(recognizeEntity: LiveCourseRecognizeActionDataEntity)
    fun onSilent(recognizeEntity: LiveCourseRecognizeActionDataEntity)
}
