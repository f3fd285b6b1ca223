/*
 * Receives a recognizer's partial words, its final words, or an error.
 */
package com.baijiahulian.maodou.poet.recognize.detector

interface OnAudioDetectorListenerV2 {
    fun onDetectorSlice(result: AsrResult)
    fun onStopDetector(result: AsrResult)
    fun onDetectorError(errorCode: Int, errorMsg: String)
}
