package com.ixtavan.maodou.extern_course.data

/**
 * One session of a course part. sessionType says how it is played (3 video, 4 follow-read,
 * 7 study report, ...); only the types registered in SessionFactory are played here.
 */
data class Session(
    var id: Int = 0,
    var sessionType: Int = 0,
    var info: SessionInfo = SessionInfo(),
    var questionList: List<Question> = emptyList(),
)

/**
 * courseType picks the session's opening and closing pictures and voices; title is the text
 * shown when the session ends. themeId 100 marks a video session that is not a Cocos page.
 */
data class SessionInfo(
    var videoUrl: String = "",
    var aliVideoId: String = "",
    var themeId: Int = 0,
    var isJump: Int = 0,
    var courseType: String = "",
    var title: String = "",
)
