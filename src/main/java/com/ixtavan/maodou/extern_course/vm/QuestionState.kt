package com.ixtavan.maodou.extern_course.vm

import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.data.Session

/**
 * What the session screen shows next. With only question and session set it is a question
 * (isChangeSession on the first of a session); the flags ask for the session's video, a loading
 * Cocos page, a result, a follow-read or detective result, or the study report instead. A seek
 * carries the position the video was moved to. question id -1 means there is nothing to play.
 */
data class QuestionState(
    val question: Question = Question(),
    val session: Session = Session(),
    val isChangeSession: Boolean = false,
    val isCocosLoading: Boolean = false,
    val isShowVideo: Boolean = false,
    val isVideoSeed: Boolean = false,
    val seekPosition: Int = 0,
    val isShowResultInfo: Boolean = false,
    val isShowDetectiveResultInfo: Boolean = false,
    val isShowRecordInfo: Boolean = false,
    val isStudyReport: Boolean = false,
    val isPrepareTalk: Boolean = false,
    val errorInfo: String = "",
)

/**
 * The video source: an Aliyun VOD auth, or else a URL.
 */
data class VideoRes(
    val vidAuth: VidAuth?,
    val urlSource: UrlSource?,
)

/**
 * The player state (IPlayer's values; 6 is completion) of a session's video.
 */
data class PlayStateInfo(
    val sessionId: Int = 0,
    val state: Int = 0,
)
