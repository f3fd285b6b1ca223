/*
 * Finds a speech result's start and end as word frame indexes times 10, falling back to the whole
 * result's range.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.speech.f.EvaluatorResult
import kotlin.Pair

class EvaluateUtils {
    companion object {
        fun getEvaluateStartAndEndTime(result: EvaluatorResult): Pair<Int, Int> {
            var start = -1
            var end = -1
            for (word in result.getWordInfos()) {
                if (start < 0) {
                    start = word.baseInfo.frameRange.begin * 10
                }
                // Move the start earlier only for words that do not begin at frame 0
                if (start == -1 || (start > word.baseInfo.frameRange.begin * 10 && word.baseInfo.frameRange.begin != 0)) {
                    start = word.baseInfo.frameRange.begin * 10
                    XLog.debug("QVideoReadPoemView", "start is : $start")
                }
                // End is the largest scaled word end, from whichever word.
                if (end < word.baseInfo.frameRange.end * 10) {
                    end = word.baseInfo.frameRange.end * 10
                    XLog.debug("QVideoReadPoemView", "end is : $end")
                }
            }
            // A scaled begin never equals -1, so this runs only when there are no words.
            if (start == -1) {
                start = result.baseInfo.frameRange.begin * 10
            }
            // Runs when no scaled word end exceeds -1, including an empty word list.
            if (end == -1) {
                end = result.baseInfo.frameRange.end * 10
            }
            return Pair<Int, Int>(start, end)
        }
    }
}
