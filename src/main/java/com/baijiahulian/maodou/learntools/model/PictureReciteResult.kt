package com.baijiahulian.maodou.learntools.model

import java.io.Serializable

/**
 * A picture book's recite record as the server keeps it: the last recitation (data), how many
 * times it was recited (record), the highest score, how many children it beat of how many, and
 * the share card of the result.
 */
class PictureReciteResult(
    val data: ReciteRecord = ReciteRecord(),
    val record: ReciteCount = ReciteCount(),
    val highestScore: Int = 0,
    val childCount: Int = 0,
    val totalCount: Int = 0,
    val shareInfo: ReciteShareInfo = ReciteShareInfo()
) : Serializable {
    override fun toString(): String = "PictureReciteResult(score=${data.score}, highestScore=$highestScore, count=${record.count})"
}

/** One recitation: its work (opus) and recording, score, wrong characters, hints and sentences. */
class ReciteRecord(
    val opusId: Int = 0,
    val audioPath: String = "",
    val score: Int = 0,
    val errorCount: Int = 0,
    val hintCount: Int = 0,
    val opusDesc: String = ""
) : Serializable

class ReciteCount(val count: Int = 0) : Serializable

class ReciteShareInfo(
    val title: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val link: String = ""
) : Serializable
