package com.baijiahulian.maodou.course.data

/**
 * Where one recorded line goes in a work's video: the question it answers, the video time its
 * subtitle shows (subtitleTime), how long the recording is, and the start and end it is given.
 */
data class InsertModel(
    var subtitleTime: Long = 0,
    var audioDuringTimeInMs: Long = 0,
    var questionId: Int = 0,
    var startTime: Long = 0,
    var endTime: Long = 0
)
