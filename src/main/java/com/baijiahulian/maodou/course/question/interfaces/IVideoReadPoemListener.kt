package com.baijiahulian.maodou.course.question.interfaces

/**
 * What a follow-read question asks of the container that plays the session's main video.
 */
interface IVideoReadPoemListener {
    fun seekMainVideoTime(timeStamp: Long)

    fun getMainVideoPath(): String
}
