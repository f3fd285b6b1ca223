/*
 * Turns the end of a recording into an evaluation request. onFinish shows the scoring spinner on
 * the UI thread and splits the question's poem text on the full-width bar. It refills
 * poemScoreList with one entry per segment and builds a JSON-like label string for
 * startEvaluateAudio. Recording errors are only logged.
 */
package com.baijiahulian.maodou.course.question.view

import android.text.SpannableStringBuilder
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.view.AudioRecorderView
import com.growingio.android.sdk.utils.ThreadUtils

/**
 * <AudioRecorderView 回调：录音结束后发起评测>
 */
class StartRecordWorksCallback constructor(val recordView: QRecordView) : AudioRecorderView.Callback {
    override fun onError(code: Int, errorMsg: String) {
        XLog.debug("QRecordView", "onError() called with: code = [${code}], errorMsg = [${errorMsg}]")
    }

    override fun onFinish() {
        XLog.debug("QRecordView", "onFinish() called")
        ThreadUtils.runOnUiThread {
            XLog.debug("QRecordView", "onFinish() evaluating called：isshow=true")
            recordView.showHideScoringLoading(true)
        }
        val poemTxt = recordView.question.poemText
        val poems = poemTxt.split("｜")
        if (poems == null || poems.isEmpty())return
        recordView.poemScoreList.clear()
        poems.forEach {
            XLog.debug("QRecordView", "onFinish add poemScore $it")
            recordView.poemScoreList.add(PoemScore(SpannableStringBuilder(it)))
        }
        // Segment 0 is the title and segment 1 holds dynasty and author split by spaces, so at
        // least two segments are needed. For example, "静夜思｜唐 李白｜床前明月光｜疑是地上霜" gives dynasty 唐,
        // author 李白 and content "床前明月光|疑是地上霜", joined with an ASCII bar.
        val title = poems.first()
        val dynasty = poems[1].split(" ").first()
        val author = poems[1].split(" ").last()
        val content = poems.subList(2,poems.size).joinToString (separator = "|"){
            it
        }
        XLog.debug("QRecordView", "onFinish sentences $content")
        val evaluateLabels = """
                    {"content":"$content",
                    "dynasty":"$dynasty",
                    "title":"$title",
                    "author":"$author"}
                """
        recordView.startEvaluateAudio(evaluateLabels, 2)
    }
}
