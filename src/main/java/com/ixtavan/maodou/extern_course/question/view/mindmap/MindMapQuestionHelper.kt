/*
 * Stateless helpers for the mind-map question: they check a speech result against a per-word score
 * floor, pick a random praise entry for a star count, and map a slot to a rotation angle.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.speech.VoiceBackResultBean
import com.baijiahulian.maodou.utils.VoiceConstants
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.Random

object MindMapQuestionHelper {
    /**
     * Only logs the exception message under this object's tag.
     */
    private val exceptionHandler = LogExceptionHandler(CoroutineExceptionHandler)
    private class LogExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            XLog.error("MindMapQuestionHelper", "error : ${exception.message}")
        }
    }

    // 合格分值
    fun speakSuccess(backResult: VoiceBackResultBean): Boolean {
        // The floor is always 40, the first entry. One word that scores 39 fails the whole result,
        // and an empty word list passes.
        var holeScore: Int = listOf(40, 60)[0]
        backResult.wordInfo.forEachIndexed { _, wordInfosItem ->
            wordInfosItem.baseInfo.pronunciationScore.run {
                if (this < holeScore) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 获取随机语句
     */
    fun getGoodAudio(score: Int): String {
        // Scores other than 1 to 3 fall back to the one-star list, and a null entry becomes an
        // empty string. Each list must be non-empty, because nextInt(0) throws.
        return when (score) {
            // nextInt(size) picks an index from 0 to size - 1.
            1 -> VoiceConstants.ONE_STAR_MAP()[Random().nextInt(VoiceConstants.ONE_STAR_MAP().size)]
            2 -> VoiceConstants.TWO_START_MAP()[Random().nextInt(VoiceConstants.TWO_START_MAP().size)]
            3 -> VoiceConstants.THREE_START_MAP()[Random().nextInt(VoiceConstants.THREE_START_MAP().size)]
            else -> VoiceConstants.ONE_STAR_MAP()[Random().nextInt(VoiceConstants.ONE_STAR_MAP().size)]
        } ?: ""
    }

    fun getRotate(index: Int, size: Int): Float {
        // Any size other than 3 uses the four-slot table, so index 1 gives 140 there and 180 for
        // three slots. An index outside the table gives 0.
        if (size == 3) {
            return when (index) {
                0 -> 70.0f
                1 -> 180.0f
                2 -> -70.0f
                else -> 0.0f
            }
        } else {
            return when (index) {
                0 -> 70.0f
                1 -> 140.0f
                2 -> -70.0f
                3 -> -140.0f
                else -> 0.0f
            }
        }

    }

}
