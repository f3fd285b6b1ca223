package com.baijiahulian.maodou.poet.recognize

/**
 * identification statues
 */
class LiveCourseRecognizeActionDataEntity {

    /**
     * recognize result
     */
    var result: LiveCourseRecognizeResult = LiveCourseRecognizeResult()

    /**
     * recognize status
     */
    var recognizeStatus: Int = -1

    /**
     * error code
     */
    var errorCode = 0

    /**
     * error message
     */
    var errorMsg: String = ""

    /**
     * Question has been closed
     */
    var isCloseQuestion: Boolean = false

    var evaluatorVolume: Int = 1

    var needLastResult: Boolean = true

    var evaluateRequestId: String = ""

    var startWaitTime: Long = 0

    var detectorStartWaitTime: Long = 0

    var requestId: String = ""

    var questionName: String = ""

    var detectorAudioPath: String = ""

    var audioAnswer: String = ""

    var endWaitTime: Long = 0

    var detectorEndWaitTime: Long = 0

    var detectorSpeechTime: Long = 0

    var detectorUseAudioStream: Boolean = false

    var hotWord: String = ""

    /**
     * Each instance creates its own list, so entities never share recorded timestamps by default.
     */
    var detectorOriginResultTimeList: MutableList<Long> = ArrayList()

    //evaluator specific data
    var evaluatorResultUrl: String = ""

    var speechTime: Long = 0

    var recognizingDetectorResult: String = ""

    var evaluatorInfoAndScore: String = ""

    var evaluationAudioPath: String = ""

    var evaluatorIsLastResponse: Boolean = false

    var recognizeDuration: Long = 0

    /**
     * The time after the answer to evaluate is opened to the student
     */
    var readyToEvaTime: Long = 0

    var evalLang: Int = 0

    var evaluateThreshold: Int = 0

    var qTypeId: Int = 0

    /**
     * Tap in chorus questions to align
     */
    var needRigorousAlign = false

    /**
     * mic initialization
     */
    var micInitTime: Long = 0

    var evaluatorCustomTempText = ""

    //speed capture message
    var toTestMessage = ""

    /**
     * A fresh entity has recognizeStatus -1, so this stays false until a status is assigned.
     */
    fun hasRecognizeData(): Boolean {
        return recognizeStarted(recognizeStatus)
    }

    /**
     * The static form lets callers test a raw status value without holding an entity.
     */
    companion object {

        // -1 is the status before any recognition has started
        fun recognizeStarted(status: Int): Boolean {
            // Only -1 means not started; 0 and every other value, negatives included, count as
            // started.
            return status != -1
        }

    }
}
