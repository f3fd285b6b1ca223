/*
 * Starts and cancels speech recognitions and sets who hears their results.
 */
package com.baijiahulian.maodou.poet.recognize

interface ILiveCourseRecognizeActionManager {
    fun setRecognizeListener(listener: ILiveCourseRecognizeListener?)
    fun startRecognizeAudio(detectorInfo: AudioDetectorInfoModel)
    fun cancel()
}
