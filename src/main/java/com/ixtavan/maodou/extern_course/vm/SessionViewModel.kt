/*
 * Walks the sessions of one course section in order and publishes, through LiveData, what the
 * screen should show next: a question, a video, a loading state, a result page, a study report, or
 * the end of the section. initCourseData loads the cached course resource, resets the session and
 * question cursors, and calls next(). next() advances those cursors and emits one QuestionState.
 * The video methods turn the video id or URL that next() recorded into a VideoRes. Apart from a
 * reset in initCourseData, playState is only read here, and its state 6 decides whether
 * video-bound sessions may finish. nextWhenSeekEnd moves the question cursor to match a seek and
 * re-enters next(), and goToResult reports the session before routing to the record, detective or
 * normal result view.
 */
package com.ixtavan.maodou.extern_course.vm

import android.Manifest
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.Definition
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.data.CourseBaseInfo
import com.ixtavan.maodou.extern_course.data.CourseInfo
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.data.Session
import com.ixtavan.maodou.extern_course.data.vo.SessionResultResponse
import com.ixtavan.maodou.extern_course.manager.CourseManagerV3
import com.ixtavan.maodou.extern_course.manager.CourseResourceV3
import com.ixtavan.maodou.extern_course.manager.QRegulationManager
import com.ixtavan.maodou.extern_course.manager.SessionFactory
import com.ixtavan.maodou.extern_course.repo.CourseDataRepo
import com.baijiahulian.maodou.webcocos.PermissionModel
import com.blankj.utilcode.util.PermissionUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections

/**
 * The cursor fields below are shared by next(), nextWhenSeekEnd and the check methods. Every
 * LiveData here is written with the value setter, which Android requires to run on the main
 * thread, so the methods that emit states must be called from the main thread.
 */
class SessionViewModel : ViewModel() {
    //当前session的题目状态
    val currentQuestionState = MutableLiveData<QuestionState>()
    /**
     * Holds either a VidAuth (from getAuthFromNet) or a UrlSource (from playByVideoUrl). The other
     * slot is null.
     */
    val videoRes = MutableLiveData<VideoRes>()

    //播放情况状态
    val playState = MutableLiveData<PlayStateInfo>()

    /**
     * 课程结束 只有所有session都播放完，才是真正的结束
     */
    val allOver = MutableLiveData<Boolean>()

    //当前是否是seek
    private var isVideoSeed = false

    //seek 到的位置
    private var videoSeekPosition = 0

    /**
     * Taken from the cached course model in initCourseData. It is 0 when the course is not in the
     * cache.
     */
    var courseId = 0
    /**
     * Index into sessionList of the session next() resumes from. next() skips every entry before
     * it and moves it forward as sessions finish or are skipped.
     */
    @Volatile
    var currentSessionPosition = 0
    /**
     * next() increments this before indexing, so -1 means no question of the current session has
     * been shown yet. For example, -1 becomes 0 and selects the first question. nextWhenSeekEnd
     * sets it to the target index minus one for the same reason.
     */
    @Volatile
    var currentQuestionPosition = -1//每当下一个session时，重置为-1 防止某一个session中question为空时 currentQuestionPosition无法计数

    /**
     * Stays null when the course is not cached. In that case courseInfo keeps whatever value it
     * already had.
     */
    private var resource: CourseResourceV3? = null //课程资源包

    /**
     * Set from courseInfoList[sessionPosition] in initCourseData. Its sessionList seeds
     * sessionList.
     */
    var courseInfo: CourseInfo = CourseInfo() //当前section

    var courseBaseInfo: CourseBaseInfo? = null //课程基础信息

    /**
     * Index of courseInfo in courseInfoList. realToResult increments it on the normal result path,
     * and checkNeedToGoStudyReport(true) looks at the entry right after it.
     */
    var sessionPosition = 0 //当前courseInfo在课程中的位置
        private set

    private var sessionId = 0 //每个session的id

    private var courseTitle = ""

    /**
     * next() clears this when the session's video differs from the one playState reports, and
     * realToResult clears it. While it is false, next() treats the last session's video as over
     * when deciding on the study report.
     */
    var hasInitPlayer = false //是否执行过视频播放器，防止点击屏幕后再初始化播放器

    /**
     * Filled only once, from the first type-4 session that has a question shown. Nothing in this
     * class clears it.
     */
    private val readQuestionList: MutableList<Question> =
        ArrayList() //跟读题目列表，只赋值一次

    /**
     * Normally the session list of courseInfo. checkNeedToGoStudyReport(true) can replace it with
     * the next course info's list.
     */
    private var sessionList = emptyList<Session>() //当前section中的session列表

    private var currentQuestion = Question() //当前题目

    private var currentSession = Session() //当前session

    /**
     * Only reset to 0 here. While it is 0, next() stops at a type-3 session whose themeId is not
     * 100 and emits a loading state.
     */
    var cocosLoadState = 0 //cocos加载状态，0 表示未加载完成

    /**
     * Recorded by next() from the session being entered and read by playByVideoUrl.
     */
    private var videoUrl = "" //视频下载地址

    /**
     * Recorded by next() alongside videoUrl and used by getAuthFromNet to request play auth.
     */
    private var aliVideoId = "" //阿里云视频id


    /**
     * Resets every cursor and flag before loading, because next() resumes from
     * currentSessionPosition and currentQuestionPosition. If the position is past the end of
     * courseInfoList, it emits an error state and never calls next().
     */
    fun initCourseData(courseTitle: String, sessionPosition: Int) {
        XLog.d(
            TAG,
            "initCourseData $courseTitle $sessionPosition"
        )
        this.courseTitle = courseTitle
        // Cleared first because the next() call at the end may set it to true again.
        allOver.value = false
        currentSessionPosition = 0
        currentQuestionPosition = -1
        cocosLoadState = 0
        currentSession = Session()
        playState.value = PlayStateInfo()
        XLog.d(TAG, "CHANGE SESSION 000 OLD ${currentSession.sessionType} ")
        currentQuestion = Question()
        this.sessionPosition = sessionPosition

        val course = CourseManagerV3.getCourseFromCache(courseTitle)
        resource = course //获取课程资源包
        courseId = course?.courseModel?.courseId ?: 0
        resource?.let {
            // For example, with 3 course infos and sessionPosition 3, the index is out of range,
            // so an error state is shown and the method returns.
            if (it.courseModel.courseInfoList.size <= sessionPosition) {
                XLog.d(
                    TAG,
                    "资源包环节有问题 size ${it.courseModel.courseInfoList.size} sessionPosition $sessionPosition"
                )
                currentQuestionState.value = QuestionState(errorInfo = "资源包size越界")
                return
            }
            courseInfo = it.courseModel.courseInfoList[sessionPosition]
        }
        sessionList = courseInfo.sessionList //初始化 courseInfo 中的session列表
        // Emits the first state for the section.
        next()
    }

    /**
     * 判断当前session中是否有视频
     */
    fun checkHasVideoInSession(): Boolean {
        // Looks only at whether currentSession has a non-empty videoUrl.
        return currentSession.info.videoUrl.isNotEmpty()
    }

    /**
     * 如果有视频 要判断视频是否需要先播放出来
     */
    fun checkHasVideoInSession(session: Session): Boolean {
        // True when the session has a video that playState is not already tracking. This includes
        // the case where playState holds no value, because a null sessionId never equals
        // session.id.
        return if (session.info.videoUrl.isNotEmpty()) {
            playState.value?.sessionId != session.id
        } else {
            false
        }
    }

    //是否需要重播视频 防止跳题时重复重播
    fun checkVideoNeedStart(): Boolean {
        XLog.d(
            TAG,
            "checkVideoNeedStart currentQuestionPosition: $currentQuestionPosition " +
                    " currentSessionPosition:$currentSessionPosition currentSession.questionList ${currentSession.questionList}"
        )
        // Example: session 0 with question 0 gives false. Session 0 with question 1 gives true.
        // Session 1 gives true whatever the question position.
        return currentQuestionPosition > 0 || currentSessionPosition != 0
    }

    //获取阿里云鉴权
    fun getAuthFromNet() {
        // Runs on Main so that videoRes can be set directly. A thrown error is only logged, and no
        // VideoRes is published in that case.
        viewModelScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
                XLog.d(TAG, "getAuthFromNet $aliVideoId error: $throwable")
            }
        ) {
            val auth = CourseDataRepo.instance.getVodAuth(aliVideoId)
            XLog.d(TAG, "auth:${auth.data?.playAuth}")
            // Both a missing playAuth and an empty one fall back to playing by videoUrl. Only a
            // non-empty playAuth produces a VidAuth source.
            if (auth.data?.playAuth != null) {
                if (auth.data?.playAuth?.isEmpty() == true) { //阿里云auth为空 直接用videoUrl进行播放
                    playByVideoUrl()
                } else {
                    auth.data?.playAuth?.let {
                        videoRes.value = VideoRes(getVidAuth(aliVideoId, it), null)
                    }
                }
            } else {
                playByVideoUrl()
            }
        }
    }


    //直接通过videoUrl进行播放
    fun playByVideoUrl() {
        XLog.d(TAG, "playByVideoUrl $videoUrl")
        val source = UrlSource()
        // With an empty videoUrl, nothing is published and the method only logs.
        if (!TextUtils.isEmpty(videoUrl)) {
            source.uri = videoUrl
            videoRes.value = VideoRes(null, source)
        } else {
            XLog.d(TAG, "videoUrl is empty")
        }
    }


    /**
     * 切换题目 设置currentQuestion/QuestionState
     */
    @Synchronized
    fun next() {
        // Loops from currentSessionPosition. Each session either emits one state and stops the
        // call, or moves currentSessionPosition forward with the question position back at -1, so
        // the loop continues into the following session within the same call. With no sessions at
        // all, it emits a Question with id -1.
        if (sessionList.isNotEmpty()) {//当前环节是否有session
            for ((index, session) in sessionList.withIndex()) {
                if (index < currentSessionPosition) {
                    XLog.d(
                        TAG,
                        "not current session : $index"
                    )
                    continue
                }
                // With false, this only scans the current sessionList for a type-7 session. If one
                // exists anywhere in the list, the first session reached here goes straight to the
                // study report. The type-7 session that the check assigns to currentSession is
                // replaced on the next line by the loop's session.
                if (checkNeedToGoStudyReport(false)) { //先检验是否需要跳到学习报告
                    XLog.d(TAG, "CHANGE SESSION 222 OLD ${currentSession.sessionType}  NEW : ${session.sessionType}")
                    currentSession = session
                    goToStudyReport()
                    return
                }

                // Session types whose sessionMap entry is 1 are handled here. Any other entry,
                // including a missing one, goes to the skip branch.
                if (SessionFactory.instance.sessionMap[session.sessionType] == 1) {// 本地session，处理

                    currentSession = session


                    // The video id and URL are recorded before either early return below, so
                    // playback calls that follow use this session's video.
                    if (session.sessionType == 3) { //视频
                        videoUrl = session.info.videoUrl
                        aliVideoId = session.info.aliVideoId
                        // While cocos is not loaded, any themeId other than 100 returns without
                        // touching the cursors. A later call to next(), made after cocosLoadState
                        // changes, comes back to this same session.
                        if (session.info.themeId != 100 && cocosLoadState == 0) {
                            //是cocos 但是cocos未加载完成
                            XLog.d(TAG, "COCOS闯关")
                            currentQuestion = Question()
                            currentQuestionState.value = QuestionState(
                                Question(id = 0),
                                session,
                                isCocosLoading = true,
                                isVideoSeed = isVideoSeed,
                                seekPosition = videoSeekPosition
                            )
                            return
                        }
                        // Until playState reaches 6, the video is shown and the cursors stay where
                        // they are. Only a call made after the video ends gets past this point to
                        // the questions.
                        if (session.info.videoUrl.isNotEmpty() && playState.value?.state != 6) {
                            XLog.d(TAG, "非COCOS闯关")
                            currentQuestionState.value = QuestionState(
                                Question(id = 0),
                                session,
                                isShowVideo = true,
                                isVideoSeed = isVideoSeed,
                                seekPosition = videoSeekPosition
                            )
                            isVideoSeed = false
                            videoSeekPosition = 0
                            return
                        }
                    }
                    // Moves -1 to 0 on entry to a session, or moves on from the last shown
                    // question.
                    currentQuestionPosition++

                    val questionList = session.questionList
                    if (questionList.isEmpty()) { // 无问题
                        // The URL prefix check ignores case. A session that has only a video emits
                        // the video state, resets the question position to -1, and stops without
                        // moving currentSessionPosition.
                        if (session.info.videoUrl.isNotEmpty() && session.info.videoUrl.toLowerCase()
                                .startsWith("http")
                        ) {
                            //只有视频
                            XLog.d(
                                TAG,
                                "questionList is empty but session have a video-> s:$currentSessionPosition  q: $currentQuestionPosition"
                            )
                            videoUrl = session.info.videoUrl
                            aliVideoId = session.info.aliVideoId
                            currentQuestion = Question()
                            XLog.d(
                                TAG,
                                "CHANGE SESSION 333 OLD ${currentSession.sessionType}  NEW : ${session.sessionType}"
                            )
                            currentSession = session
                            currentQuestionPosition = -1
                            currentQuestionState.value = QuestionState(
                                Question(id = 0),
                                session,
                                isShowVideo = true,
                                isVideoSeed = isVideoSeed,
                                seekPosition = videoSeekPosition
                            )
                            isVideoSeed = false
                            videoSeekPosition = 0
                            break
                        } else {
                            // A session with no questions and no http video is passed over, and
                            // the loop continues to the next session. If it was the last one,
                            // allOver is set.
                            currentSessionPosition++
                            currentQuestionPosition = -1
                            XLog.d(
                                TAG,
                                "questionList is empty -> s:$currentSessionPosition  q: $currentQuestionPosition"
                            )

                            if (currentSessionPosition >= sessionList.size) {
                                allOver.value = true
                                XLog.d(
                                    TAG,
                                    "questionList is empty and session is over-> s:$currentSessionPosition  q: $currentQuestionPosition"
                                )
                            }
                        }
                    } else {
                        XLog.d(
                            TAG,
                            "question list size -> s:${questionList.size}  q: $currentQuestionPosition"
                        )
                        // Example: with 3 questions, the position reaching 3 means every question
                        // of this session has been shown.
                        if (currentQuestionPosition >= questionList.size
                        ) { //此时单个session结束
                            // For any session but the last, the cursor moves on and the loop
                            // continues into the next session within the same call.
                            if (currentSessionPosition < sessionList.size - 1) { //不是最后一个session
                                // Only logs the case of a type-4 session directly followed by a
                                // type-26 session. The flow is the same either way.
                                if (sessionList[currentSessionPosition].sessionType == 4 && sessionList[currentSessionPosition + 1].sessionType == 26) { //跟读最后一题答完
                                    XLog.d(
                                        TAG,
                                        "跟读_完成跟读（最后一题答完）"
                                    )
                                }
                                currentSessionPosition++
                                currentQuestionPosition = -1
                            } else {
                                XLog.d(
                                    TAG,
                                    "question and session all over -> s:$currentSessionPosition  q: $currentQuestionPosition"
                                )
                                // The last session is finished. A result is shown when
                                // checkNeedToGoResult allows it; otherwise the study report is
                                // considered.
                                if (checkNeedToGoResult()) { //该环节总题目完成 跳result
                                    XLog.d(
                                        TAG,
                                        "go to result -> s:$currentSessionPosition  q: $currentQuestionPosition"
                                    )
                                    currentQuestionPosition = -1
                                    goToResult()
                                    return
                                } else {
                                    // When the player was never started, the video counts as over.
                                    // Otherwise the video is over only when playState is 6.
                                    val isOver =
                                        if (hasInitPlayer) playState.value?.state == 6 else true
                                    // With true, this replaces sessionList with the next course
                                    // info's list. That happens only when a study-report session
                                    // is found there.
                                    if (checkNeedToGoStudyReport(isOver)) {
                                        XLog.d(
                                            TAG,
                                            "go to checkNeedToGoStudyReport -> s:$currentSessionPosition  q: $currentQuestionPosition"
                                        )
                                        currentQuestionPosition = -1
                                        goToStudyReport()
                                        return
                                    }
                                }
                                // Neither a result nor a study report applies, so the section
                                // ends. currentSessionPosition stays on the last index, so the
                                // check after the loop does not fire.
                                currentQuestionPosition = -1
                                allOver.value = true
                            }


                            XLog.d(
                                TAG,
                                "question over -> s:$currentSessionPosition  q: $currentQuestionPosition"
                            )

                        } else { //问题未回答完
                            // Tells the observer whether this question opens a new session, which
                            // is true only for the first question.
                            var isChangeSession = false

                            if (currentQuestionPosition == 0) { //每个session的第一题
                                isChangeSession = true
                            } else {
                                XLog.d(
                                    TAG,
                                    "not change session -> s:$currentSessionPosition  q: $currentQuestionPosition"
                                )
                            }
                            XLog.d(
                                TAG,
                                "CHANGE SESSION  OLD ${currentSession.sessionType}  NEW : ${session.sessionType}"
                            )
                            currentSession = session
                            // In range because currentQuestionPosition was checked against the
                            // list size above.
                            currentQuestion = questionList[currentQuestionPosition]
                            videoUrl = session.info.videoUrl
                            aliVideoId = session.info.aliVideoId
                            XLog.d(
                                TAG,
                                "next ok -> s:$currentSessionPosition  q: $currentQuestionPosition ${currentSession.sessionType} ${currentQuestion.typeId}"
                            )
                            //跟读
                            if (currentSession.sessionType == 4) {
                                // Only the first type-4 session's questions are kept. Later type-4
                                // sessions do not change the list.
                                if (readQuestionList.isEmpty()) {
                                    readQuestionList.addAll(currentSession.questionList)
                                }
                            }
                            // A session whose video is not the one currently tracked needs the
                            // player set up again.
                            if (checkHasVideoInSession(session)) {
                                hasInitPlayer = false
                            }

                            // Each seek is carried by exactly one emitted state, because both seek
                            // fields are cleared right after this.
                            currentQuestionState.value = QuestionState(
                                currentQuestion,
                                session,
                                isChangeSession,
                                isVideoSeed = isVideoSeed,
                                seekPosition = videoSeekPosition
                            )

                            isVideoSeed = false
                            videoSeekPosition = 0
                            break
                        }
                    }
                } else {
                    XLog.d(
                        TAG,
                        "未知session,跳过该session ${session.sessionType}"
                    )
                    // Unknown session types are skipped. Their question count is added, then the
                    // question position starts over for the next session, and the session is
                    // reported on IO. The position advances right away, without waiting for that.
                    session.questionList.forEach { _ ->
                        currentQuestionPosition++
                    }
                    // The report runs on IO in the background, and the loop moves to the next
                    // session without waiting for it. A failure is only logged.
                    viewModelScope.launch(
                        Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                            XLog.d(TAG, "skip session error: $throwable")
                        }
                    ) {
                        reportSession()
                    }
                    currentSessionPosition++
                    currentQuestionPosition = -1
                }
            }
            // Reached when the loop passed every session without stopping. A result is shown only
            // if checkNeedToGoResult allows it.
            if (currentSessionPosition >= sessionList.size) {
                XLog.d(
                    TAG,
                    "所有session都完成了 ${currentSession.sessionType}  ${currentSession.sessionType}"
                )
                if (checkNeedToGoResult()) {
                    goToResult()
                }
            }
        } else {
            // Marks a section with no sessions.
            currentQuestionState.value = QuestionState(Question(id = -1), isPrepareTalk = false)
        }

    }

    /**
     * 拖动进度条后需要设置 currentQuestionPosition
     */
    fun nextWhenSeekEnd(position: Int) {
        // Maps a seek position onto the current session's questions using each question's post
        // time: the first element of getPostTimeByQuestion, where -1 means the question has none.
        // It sets the question cursor one below the target, marks the seek, and calls next(),
        // which then shows that question with the seek position.
        XLog.d(TAG, "onSeekEnd:$position")
        val currentPostTime = QRegulationManager.getPostTimeByQuestion(currentQuestion)[0] //本题正常播放完的时间
        // When the current question has no post time, the seek is ignored.
        if (currentPostTime == -1L) {
            return
        }
        // Forward seek: the first question whose post time is at least the position becomes the
        // target. Example: post times 10, 20 and 30 with position 15 select index 1, so the cursor
        // becomes 0 and next() shows question 1. If no question qualifies, the cursor is left as
        // is, but next() still runs.
        if (position >= currentPostTime) { //向后seek
            XLog.d(
                TAG,
                "向后 ==》 $position  currentPosition: $currentPostTime   current : $currentQuestionPosition"
            )
            for ((index, question) in currentSession.questionList.withIndex()) {
                val value = QRegulationManager.getPostTimeByQuestion(question)[0]
                XLog.d(TAG, "value time : $value")
                if (value != -1L && position.toLong() <= value) {
                    currentQuestionPosition = index - 1
                    break
                }
            }
            // Undoes any earlier end of the section and sets the seek fields that the next emitted
            // state will carry.
            allOver.value = false
            isVideoSeed = true
            videoSeekPosition = position
            next()
        } else { //向前，判断最终move到的位置
            // Backward seek: each valid question covers the range from the previous valid post
            // time to its own. The first question's range starts at 0.
            var tempLastValue = 0L
            var currentS = 0L
            for ((index, question) in currentSession.questionList.withIndex()) {
                val value = QRegulationManager.getPostTimeByQuestion(question)[0]
                //value返回-1时跳过该题
                if (value == -1L) {
                    continue
                }
                if (currentS != 0L) {
                    tempLastValue = currentS
                }
                // Example: post times 10, 20 and 30, position 15, current position 2. Index 1
                // matches the range 10 to 15 to 20, so the cursor becomes 0 and next() shows
                // question 1.
                if (tempLastValue <= position && value >= position) {
                    XLog.d(
                        TAG,
                        "向前 ==》 nextQ: $value  lastQ: $tempLastValue  position: $position  currentPostTime:$currentPostTime   currentPosition:$currentQuestionPosition  index:$index"
                    )
                    // Already on the target question, so nothing changes.
                    if (currentQuestionPosition == index) {
                        break
                    }
                    // Only moves backward, or starts from -1. The loop keeps running after next(),
                    // but later matches do not satisfy this test again.
                    if (currentQuestionPosition == -1 || currentQuestionPosition > index) {
                        currentQuestionPosition = index - 1
                        XLog.d(
                            TAG,
                            "onScrubStop : index = $index  current: $currentQuestionPosition"
                        )
                        allOver.value = false
                        isVideoSeed = true
                        videoSeekPosition = position
                        next()
                    }
                } else if (position > value) {
                    XLog.d(
                        TAG,
                        "向前 ==》 position$position > nextQ$value "
                    )
                }
                currentS = value
            }
        }
    }


    /**
     * 判断是否可以跳到result页面
     *
     * 1.跳题session 直接跳
     * 2.如果没有视频，直接跳转
     * 3.如果有视频，判断视频是否播放结束
     */
    fun checkNeedToGoResult(): Boolean {
        // Rules are checked in order. isJump 1 gives true. Types 5 and 7 give false. A session
        // with no video gives true. A type-3 session with a themeId other than 100 gives false,
        // and one with themeId 100 gives false while questions remain. In every other case, the
        // result is true only when playState is 6.
        XLog.d(
            TAG,
            "checkNeedToGoResult : sessionType: ${currentSession.sessionType}  poemPlayer hasInitPlayer : $hasInitPlayer  playState : ${playState.value?.state}  isJump :${currentSession.info.isJump}"
        )

        if (currentSession.info.isJump == 1) { //跳题session
            XLog.d(
                TAG,
                "JUMP ${currentSession.info.isJump}"
            )
            return true
        } else {
            if (currentSession.sessionType != 5 && currentSession.sessionType != 7) {
                if (!checkHasVideoInSession()) {
                    XLog.d(
                        TAG,
                        "当前session中没有视频"
                    )
                    return true
                } else { //有视频才进来
                    XLog.d(
                        TAG,
                        "THEME ID ${currentSession.info.themeId} checkHasVideoInSession ${checkHasVideoInSession()}"
                    )
                    if (currentSession.sessionType == 3) { //视频
                        // Inside the has-video branch, the second test is always false, so only
                        // themeId 100 reaches the question check.
                        if (currentSession.info.themeId == 100 || !checkHasVideoInSession()) {

                            XLog.d(
                                TAG,
                                "currentQuestionPosition $currentQuestionPosition currentSession.questionList ${currentSession.questionList}"
                            )
                            // Example: with 3 questions, a position of 1 returns false. A position
                            // of 3 falls through to the video state check.
                            if (currentSession.questionList.isNotEmpty() && currentQuestionPosition < currentSession.questionList.size) { //还未完成全部问题
                                return false
                            }
                        } else { //非cocos
                            return false
                        }
                    }
                    XLog.d(
                        TAG,
                        "视频状态 ${playState.value?.state}"
                    )

                    //视频已经播放结束
                    return playState.value?.state == 6
                }
            } else {
                XLog.d(
                    TAG,
                    "sessionType : ${currentSession.sessionType}"
                )
                return false
            }
        }
    }

    /**
     * 判断是否可以跳到studyReport页面
     */
    fun checkNeedToGoStudyReport(isOver: Boolean): Boolean {
        // With true, it first checks the course info after sessionPosition and switches
        // sessionList to it only if that list holds a type-7 session. It then makes the first
        // type-7 session in sessionList the current session and returns true. With false, only the
        // current list is scanned.
        XLog.d(
            TAG,
            "isOver : $isOver"
        )
        if (isOver) { //切换到下一个courseInfo的session列表
            // Example: with 2 course infos and sessionPosition 1, there is no next entry, so the
            // method returns false.
            if (resource == null || resource!!.courseModel.courseInfoList.size <= sessionPosition + 1) {
                return false
            } else {
                val nextList = resource!!.courseModel.courseInfoList[sessionPosition + 1].sessionList
                if (nextList.none { it.sessionType == 7 }) {
                    return false
                }
                XLog.d(
                    TAG,
                    "checkNeedToGoStudyReport change sessionList to next"
                )
                // The replacement is not undone here, and currentSessionPosition is left
                // unchanged, so it now indexes into the new list.
                sessionList = nextList
            }
        }
        sessionList.forEach {
            if (it.sessionType == 7) {
                XLog.d(
                    TAG,
                    "checkNeedToGoStudyReport change currentSession to studyReport"
                )
                XLog.d(
                    TAG,
                    "CHANGE SESSION === OLD ${currentSession.sessionType}  NEW : ${it.sessionType}"
                )
                currentSession = it
                return true
            }
        }

        return false
    }


    //上报session后 根据各自session进行不同环节的跳转
    fun goToResult() {
        // The report finishes before routing. If reportSession throws, the handler only logs and
        // no result state is emitted.
        XLog.d(
            TAG,
            "goToResult"
        )
        viewModelScope.launch(
            Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
                XLog.d(TAG, "goToResult ${currentSession.sessionType} error: $throwable")
            }
        ) {
            reportSession()
            realToResult()
        }
    }

    /**
     * Routes on the current session's type: type 4 goes to the record result, type 32 to the
     * detective result, and any other type to the normal result. Only the normal path advances
     * sessionPosition.
     */
    private fun realToResult() {
        hasInitPlayer = false
        if (currentSession.sessionType == 4) { //跟读
            gotoRecordResult()
        } else if (currentSession.sessionType == 32) {
            realToDetectiveResult()
        } else {//普通
            XLog.d(
                TAG,
                "goToResult: ${currentSession.sessionType}"
            )
            sessionPosition++

            currentQuestionState.value = QuestionState(
                session = currentSession,
                isShowResultInfo = true
            )
        }
    }

    private fun realToDetectiveResult() {
        XLog.d(
            TAG,
            "realToDetectiveResult: ${currentSession.sessionType}"
        )
        // Emits only the session and the detective flag. sessionPosition is not advanced on this
        // path.
        currentQuestionState.value = QuestionState(
            session = currentSession,
            isShowDetectiveResultInfo = true
        )
    }


    //跟读跳转
    fun gotoRecordResult() {
        // Emits the record result for the current session. sessionPosition is not advanced on this
        // path.
        XLog.d(
            TAG, "GO TO RecordResult : "
                    + "sessionPosition : " + sessionPosition
                    + "  sessionId : " + sessionId
                    + "   currentSession.sessionType : " + currentSession.sessionType
                    + "   currentSession.questionList.size : " + currentSession.questionList.size
        )
        currentQuestionState.value = QuestionState(
            session = currentSession,
            isShowRecordInfo = true
        )

    }

    /**
     * 设置清晰度
     */
    fun changeHighestDefinition(trackInfos: List<TrackInfo>?, currentTrack: TrackInfo?) : TrackInfo? {
        // Picks a track from the VOD entries. It starts with the middle height as a fallback, then
        // takes a track whose short side is 720, and then prefers a track whose height is exactly
        // 720. A null or empty list switches to URL playback and returns null.
        var selectTrackInfo = TrackInfo() //初始化一个空的TrackInfo
        XLog.d(TAG, "trackInfos:${trackInfos?.size}")
        val vodTrackInfoList = mutableListOf<TrackInfo>()
        if (!trackInfos.isNullOrEmpty()) {
            for (trackInfo in trackInfos) {
                if (trackInfo.mType == TrackInfo.Type.TYPE_VOD) {
                    XLog.d(TAG, "trackInfo:${trackInfo.videoHeight}")
                    vodTrackInfoList.add(trackInfo)
                }
            }
            XLog.d(TAG, "vodTrackInfoList:${vodTrackInfoList.size}")
            if (vodTrackInfoList.isNotEmpty()){
                // Sorts by ascending height. Example: heights 360, 540 and 1080 give index 3/2 =
                // 1, so 540 is the fallback.
                Collections.sort(vodTrackInfoList, compareBy<TrackInfo> { it.videoHeight })
                //取中间的清晰度做兜底
                selectTrackInfo = vodTrackInfoList[vodTrackInfoList.size / 2]
                // This string is a constant, so the length check below always passes. Any track
                // whose height is exactly 720 then overrides the short-side choice.
                var vodDefinitionUserChanged = "720"
                //优先选择 720 的清晰度
                for (trackInfo in vodTrackInfoList) {
                    // The short side is compared with 720: the width for portrait tracks and the
                    // height for landscape tracks. When several tracks match, the last one wins.
                    if (trackInfo.videoHeight > trackInfo.videoWidth) {
                        if (trackInfo.videoWidth == 720) {
                            selectTrackInfo = trackInfo
                        }
                    } else {
                        if (trackInfo.videoHeight == 720) {
                            selectTrackInfo = trackInfo
                        }
                    }
                }
                XLog.d(TAG, "vodDefinitionUserChanged:$vodDefinitionUserChanged")
                val clarityHy = vodDefinitionUserChanged.length
                if (clarityHy > 0) {
                    for (i in vodTrackInfoList.indices) {
                        if (vodDefinitionUserChanged == vodTrackInfoList[i].videoHeight.toString()) {
                            selectTrackInfo = vodTrackInfoList[i]
                            break
                        }
                    }
                }
            }
            XLog.d(TAG, "selectTrackInfo:${selectTrackInfo.videoHeight} ${selectTrackInfo.index}")
            XLog.d(TAG, "currentTrack:${currentTrack?.videoHeight}")
            //不变清晰度
            if (currentTrack != null && currentTrack.videoHeight == selectTrackInfo.videoHeight) {
                XLog.d(TAG, "当前清晰度和期望的一样")
                return currentTrack
            }
            // A height of 0 is taken to mean no usable track was chosen, so the current track is
            // kept.
            if (selectTrackInfo.videoHeight == 0) {
                XLog.d(TAG, "没有找到要切换的清晰度")
                return currentTrack
            }
        } else {
            //trackinfo为空 走地址播放
            XLog.d(TAG, "trackinfo is null, so play by url")
            playByVideoUrl()
            return null
        }
        return selectTrackInfo
    }

    //跳转到学习报告
    private fun goToStudyReport() {
        // The state carries only the study-report flag, with no question or session.
        currentQuestionState.value = QuestionState(
            isStudyReport = true
        )
    }

    /**
     * The region is fixed. When auto switching is on in the global player config, AUTO is the only
     * definition requested.
     */
    fun getVidAuth(vid: String, playAuth: String): VidAuth {
        val vidAuth = VidAuth()
        vidAuth.vid = vid
        vidAuth.region = "cn-beijing"
        vidAuth.playAuth = playAuth
        //开启AUTO清晰度
        if (GlobalPlayerConfig.PlayConfig.mAutoSwitchOpen) {
            val definitionList: MutableList<Definition> = ArrayList()
            definitionList.add(Definition.DEFINITION_AUTO)
            vidAuth.definition = definitionList
        }
        return vidAuth
    }


    /**
     * 上报当前session
     */
    suspend fun reportSession() : SessionResultResponse {
        // Reports whatever currentSession holds when it runs, sending its id as classInstId.
        return CourseDataRepo.instance.sessionReport(
            classInstId = currentSession.id,
            sessionType = currentSession.sessionType,
        )
    }


    /**
     * Returns a new model in which only the requested flags are filled with the current grant
     * status. Flags that were not requested keep the defaults of PermissionModel.
     */
    fun checkPermission(permission: PermissionModel): PermissionModel {
        XLog.d(
            TAG,
            "checkPermission event $permission"
        )
        val permissionOpen = PermissionModel()
        if (permission.isOpenAudio) {
            val audioStatus = PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)
            permissionOpen.isOpenAudio = audioStatus
        }

        if (permission.isOpenCamera) {
            val cameraStatus = PermissionUtils.isGranted(Manifest.permission.CAMERA)
            permissionOpen.isOpenCamera = cameraStatus
        }
        if (permission.isOpenStore) {
            // On API level 34 and above, storage access is judged by READ_MEDIA_IMAGES. Below
            // that, WRITE_EXTERNAL_STORAGE is checked.
            val execStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PermissionUtils.isGranted(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            permissionOpen.isOpenStore = execStatus
        }
        return permissionOpen
    }

    // 判断会话类型
    private fun checkSessionType(type: Int): Boolean {
        return type == currentSession.sessionType
    }

    /**
     * 判断当前播放的视频是否完成
     */
    fun checkVideoFinished(): Boolean {
        // True only for a type-3 session with a video that has finished playing while both cursors
        // are at 0, meaning the first question of the first session.
        return if (checkSessionType(3) && checkHasVideoInSession()){
            if (playState.value?.state == 6 && currentQuestionPosition == 0 && currentSessionPosition == 0){
                true
            } else
                false
        } else
            false
    }

    companion object {
        const val TAG = "SessionViewModel"
    }

}
