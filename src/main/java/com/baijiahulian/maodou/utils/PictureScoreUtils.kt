/*
 * Turns a picture-recitation result into a score, a star count and per-sentence feedback.
 * calculateScore walks the sentence ids by index and reads the parallel score, hint, sentence and
 * request-id lists. For each sentence it builds a report item and a copy of the sentence with its
 * wrong characters coloured. It then totals errors and hints, picks a scoring formula by the
 * signed-in app type, and passes the score to calculateStar.
 */
package com.baijiahulian.maodou.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel

object PictureScoreUtils {
    const val TAG = "PictureScoreUtils"

    fun calculateScore(reciteResult: PictureReciteModel): PictureReciteResult {
        val originPoem = mutableListOf<PoemScore>()
        val reportItems = mutableListOf<ReciteReportItem>()
        // Keyed by loop position rather than by sentence id, so its insertion order follows the
        // ids list.
        val errorMap = LinkedHashMap<Int, PoemScore>()
        var score = 0
        var scoreReal = 0
        var hint = 0
        var error = 0
        var lengthAll = 0

        XLog.i(TAG, "reciteResult : $reciteResult")
        // Only ids drive the loop, so a shorter scores, hints, sentences or requestIds list yields
        // 0 or an empty string for the missing entries.
        reciteResult.ids.forEachIndexed { index, _ ->
            val poemItemscore = if (reciteResult.scores.size > index) reciteResult.scores[index].toInt() else 0
            val requestId = if (reciteResult.requestIds.size > index) reciteResult.requestIds[index] else ""
            val sentence = if (reciteResult.sentences.size > index) reciteResult.sentences[index] else ""
            val poemItemHint = if (reciteResult.hints.size > index) reciteResult.hints[index].toInt() else 0
            val poemlength = if (reciteResult.contents.size > index) reciteResult.contents[reciteResult.ids[index]]?.length ?: 0 else 0
            reportItems.add(ReciteReportItem().also { item ->
                item.requestId = requestId
                item.sentence = sentence
                item.sentenceScore = poemItemscore
                // Error entries are character offsets into the sentence and are copied into the
                // report item unchanged.
                if (reciteResult.errorMap[reciteResult.ids[index]]!=null){
                    reciteResult.errorMap[reciteResult.ids[index]]!!.forEach {
                        item.indexArray.add(it)
                    }
                }
            })
            val poemScore = PoemScore()
            // A sentence without an error entry counts all of its characters as wrong
            error += if (reciteResult.errorMap[reciteResult.ids[index]]!=null) reciteResult.errorMap[reciteResult.ids[index]]!!.size else poemlength
            lengthAll += poemlength
            XLog.i(TAG, "error : ${reciteResult.errorMap[reciteResult.ids[index]]}")
            val list = reciteResult.errorMap[reciteResult.ids[index]]
            val spanBuilder = SpannableStringBuilder(sentence)
            list?.forEach {
                // Each error offset gets a colour span covering the single character at that
                // offset.
                spanBuilder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(MainApplication.instance, R.color.color_F46A42)),
                    it, it + spanBuilder[it].toString().length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            poemScore.builder = spanBuilder
            errorMap[index] = poemScore
            originPoem.add(poemScore)
            XLog.i(TAG, "poemItemscore:$poemItemscore")
            XLog.i(TAG, "poemItemHint:$poemItemHint")
            // Each hint costs 5 points in this running total, so a sentence score of 90 with one
            // hint adds 85.
            scoreReal += poemItemscore - (poemItemHint * 5)
            hint += poemItemHint
        }
        XLog.i(TAG, "错字个数:$error")
        XLog.i(TAG, "提示个数:$hint")
        // App type 2 scores by character accuracy: with 20 characters, 4 wrong and 1 hint,
        // (16*100/20) - 2 gives 78.
        if (AuthManager.instance.appType == 2){
            score = if (lengthAll == 0) 0 else (lengthAll - error)*100/lengthAll - (hint * 2)
        }else{
            // Otherwise the hint-adjusted sentence scores are averaged with integer division, so
            // totals of 85 and 70 over two sentences give 77.
            score = if (originPoem.isEmpty()) 0 else scoreReal / originPoem.size
        }
        val star = calculateStar(score)
        XLog.i(TAG, "分数:$score")
        XLog.i(TAG, "星星个数:$star")
        return PictureReciteResult(error, hint, score, star, errorMap,reportItems)
    }

    /**
     * A score of exactly 0 gives no stars, anything below 40 (negatives included) one, 40 to 69
     * two, and 70 or above three.
     */
    fun calculateStar(score: Int): Int {
        return when {
            score == 0 -> 0
            score < 40 -> 1
            score < 70 -> 2
            else -> 3
        }
    }
}
