package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.learntools.question.ReciteReportItem

/** A scored recitation: wrong characters, hints, score, stars, each line coloured, the report items. */
class PictureReciteResult(
    val errorCount: Int,
    val hintCount: Int,
    val score: Int,
    val star: Int,
    val poemScoreMap: LinkedHashMap<Int, PoemScore>,
    val reportItems: MutableList<ReciteReportItem>
)
