package com.baijiahulian.maodou.course.data

import java.io.Serializable

/**
 * What a recite-challenge question ends with: the take's audio, its score and stars, the text
 * evaluated, how long it took (s), the work it was uploaded as and the evaluation's detail.
 */
class QuestionResult(
    var audioPath: String = "",
    var score: Int = 0,
    var star: Int = 0,
    var resultText: String = "",
    var learnDuration: Long = 0,
    var opusId: Int = 0,
    var detail: String = ""
) : Serializable {
    override fun toString(): String = "QuestionResult(audioPath=$audioPath, score=$score, star=$star, learnDuration=$learnDuration)"
}
