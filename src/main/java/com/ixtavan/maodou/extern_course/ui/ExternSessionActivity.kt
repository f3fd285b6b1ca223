/*
 * Drives a loaded course package session by session. The view model publishes a QuestionState, and
 * onQuestionState picks what the screen shows: the session intro, the video, a question view, the
 * session result or the end. The video's completion, a finished question and the Cocos case each
 * call viewModel.next() for the following state, while the result layout restarts the view model
 * at the next part instead. playingSession tells whether a state belongs to a new session, and
 * questionView holds the single live question view, removed before any other content is shown.
 * Permission requests from question views go through an in-page prompt before the system dialog.
 */
package com.ixtavan.maodou.extern_course.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.IPlayer
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.maodou.extern_course.QuestionViewFactory
import com.ixtavan.maodou.extern_course.animation.ClickListener
import com.ixtavan.maodou.extern_course.animation.CommonDialog
import com.ixtavan.maodou.extern_course.binding.ExternActivitySessionBinding
import com.ixtavan.maodou.extern_course.data.CourseBaseInfo
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.data.Session
import com.ixtavan.maodou.extern_course.initQuestionConfigV3
import com.ixtavan.maodou.extern_course.initSessionType
import com.ixtavan.maodou.extern_course.manager.CourseManagerV3
import com.ixtavan.maodou.extern_course.question.callbacks.QuestionPermissionAction
import com.ixtavan.maodou.extern_course.question.view.BaseQuestionView
import com.ixtavan.maodou.extern_course.vm.PlayStateInfo
import com.ixtavan.maodou.extern_course.vm.QuestionState
import com.ixtavan.maodou.extern_course.vm.SessionViewModel

/**
 * Plays the sessions of a loaded course package (course_title, from session_position on): each
 * session opens with its picture and voice, shows its video and asks its questions one by one,
 * is reported, and closes with its result. When no session is left the screen closes.
 */
class ExternSessionActivity : BaseActivity(), BaseQuestionView.QuestionListener, QuestionPermissionAction {

    private lateinit var binding: ExternActivitySessionBinding
    private lateinit var viewModel: SessionViewModel
    private var courseTitle = ""
    /**
     * The question view on screen, if any; onQuestionFinished ignores callbacks from any other
     * view.
     */
    private var questionView: BaseQuestionView? = null
    /**
     * Compared by identity in openSession; this empty Session is never the view model's object, so
     * the first state always counts as a new session.
     */
    private var playingSession = Session()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent(window, true)
        binding = ExternActivitySessionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(SessionViewModel::class.java)

        initSessionType()
        initQuestionConfigV3()
        // A missing title becomes empty, and the start position defaults to the first part (0).
        courseTitle = intent.getStringExtra("course_title") ?: ""
        val sessionPosition = intent.getIntExtra("session_position", 0)
        viewModel.courseBaseInfo = intent.getParcelableExtra<CourseBaseInfo>("course_base_info")
        XLog.d(TAG, "course $courseTitle from part $sessionPosition")

        // The permission prompt, loading text, finished group and web view start hidden.
        binding.requestLayout.requestLayoutRoot.visibility = View.GONE
        binding.promptText.visibility = View.GONE
        binding.questionFinishedGroup.visibility = View.GONE
        binding.sessionWebViewLayout.visibility = View.GONE
        initPlayer()

        viewModel.currentQuestionState.observe(this) { onQuestionState(it) }
        // A VidAuth source wins when present; only without one is the URL source tried, and
        // start() runs either way.
        viewModel.videoRes.observe(this) { res ->
            res.vidAuth?.let { binding.poemPlayer.setAuthInfo(it) }
                ?: res.urlSource?.let { binding.poemPlayer.setLocalSource(it) }
            binding.poemPlayer.start()
        }
        viewModel.allOver.observe(this) { over ->
            if (over) finishCourse()
        }
        viewModel.initCourseData(courseTitle, sessionPosition)
    }

    private fun initPlayer() {
        binding.poemPlayer.visibility = View.GONE
        binding.poemPlayer.setOnCompletionListener {
            XLog.d(TAG, "session ${playingSession.id} video done")
            viewModel.playState.value = PlayStateInfo(playingSession.id, IPlayer.completion)
            binding.poemPlayer.visibility = View.GONE
            binding.playerCover.visibility = View.GONE
            viewModel.next()
        }
        // The loading text is shown only while the player buffers; progress reports are not used.
        binding.poemPlayer.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                binding.promptText.visibility = View.VISIBLE
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {
            }

            override fun onLoadingEnd() {
                binding.promptText.visibility = View.GONE
            }
        })
    }

    private fun onQuestionState(state: QuestionState) {
        XLog.d(TAG, "state question ${state.question.id}/${state.question.questionId} session ${state.session.id} $state")
        // The checks run in order and the first match wins. For example, a state with both
        // isShowResultInfo and isShowVideo shows the session result, not the video, and an error
        // message ends the screen before anything else.
        when {
            state.errorInfo.isNotEmpty() -> {
                showToastOnTop(state.errorInfo)
                finish()
            }
            state.question.id == -1 || state.isStudyReport -> finishCourse()
            // The result screen continues at sessionPosition itself, while record or detective
            // screens continue at sessionPosition + 1; at position 2 the first passes 2 and the
            // second passes 3.
            state.isShowResultInfo -> showSessionEnd(state.session, viewModel.sessionPosition)
            state.isShowRecordInfo || state.isShowDetectiveResultInfo ->
                showSessionEnd(state.session, viewModel.sessionPosition + 1)
            state.isCocosLoading -> {
                // there is no Cocos page in this course: the session's video plays as it is
                viewModel.cocosLoadState = 1
                viewModel.next()
            }
            state.isShowVideo -> openSession(state) { playVideo(state) }
            else -> openSession(state) { showQuestion(state.question, state.session) }
        }
    }

    /** A new session opens with its picture and voice first. */
    private fun openSession(state: QuestionState, then: () -> Unit) {
        // Identity, not equality: further states of the same session object skip the intro, and so
        // does a state that seeks into a video.
        val newSession = state.session !== playingSession
        playingSession = state.session
        if (newSession && !state.isVideoSeed) {
            // then runs from the layout's callback, so the video or question waits for the intro
            // to end.
            binding.sessionLinkLayout.show(state.session.info.courseType) { then() }
        } else {
            then()
        }
    }

    private fun playVideo(state: QuestionState) {
        removeQuestionView()
        viewModel.hasInitPlayer = true
        // The prepared state is reported before the source is requested; the source arrives later
        // through videoRes, whose observer starts playback.
        viewModel.playState.value = PlayStateInfo(state.session.id, IPlayer.prepared)
        binding.poemPlayer.visibility = View.VISIBLE
        binding.playerCover.visibility = View.VISIBLE
        // A video id means an auth must be fetched from the network; otherwise the session's plain
        // video URL is used.
        if (state.session.info.aliVideoId.isNotEmpty()) {
            viewModel.getAuthFromNet()
        } else {
            viewModel.playByVideoUrl()
        }
        if (state.isVideoSeed) {
            binding.poemPlayer.seekTo(state.seekPosition)
        }
    }

    private fun showQuestion(question: Question, session: Session) {
        // The old view is destroyed first, so only one question view exists at a time.
        removeQuestionView()
        val view = QuestionViewFactory.getInstance().createQuestionView(this, question.questionId, question.qTypeId)
        questionView = view
        binding.questionContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Shows currentQuestionPosition out of the session's question count; onQuestionFinished
        // adds one, e.g. position 2 of 5 shows 2/5 here and 3/5 once answered.
        binding.questionProgress.setProcess(viewModel.currentQuestionPosition, session.questionList.size)
        view.startQuestion(question, viewModel.courseId, this)
    }

    override fun onQuestionFinished(view: BaseQuestionView) {
        // A callback from a view that has already been replaced is dropped, so a late finish
        // cannot advance the state twice.
        if (view !== questionView) return
        binding.questionProgress.setProcess(viewModel.currentQuestionPosition + 1, playingSession.questionList.size)
        // the next state comes once this view is off the stack of calls that finished it
        binding.questionContainer.post {
            removeQuestionView()
            viewModel.next()
        }
    }

    private fun removeQuestionView() {
        // With no view shown this only clears the field; otherwise the view's onDestroy runs
        // before it leaves the container.
        questionView?.let {
            it.onDestroy()
            binding.questionContainer.removeView(it)
        }
        questionView = null
    }

    /** The session closes with its result; then the next part of the course plays, if any. */
    private fun showSessionEnd(session: Session, nextPart: Int) {
        removeQuestionView()
        binding.sessionResultLayout.setDescription(session.info.title, session.info.courseType)
        // Lets the callback below act on its first call only.
        var moved = false
        // the layout calls back when its voice ends and again when its countdown runs out
        binding.sessionResultLayout.start {
            if (moved) return@start
            moved = true
            // The part count comes from the cached course, and with no cache it is 0, so the
            // course ends. With 3 parts, nextPart 2 plays part 2 and nextPart 3 finishes.
            val parts = CourseManagerV3.getCourseFromCache(courseTitle)?.courseModel?.courseInfoList?.size ?: 0
            if (nextPart < parts) {
                // A fresh Session makes the next part's first state count as new, so its intro
                // plays.
                playingSession = Session()
                viewModel.initCourseData(courseTitle, nextPart)
            } else {
                finishCourse()
            }
        }
    }

    private fun finishCourse() {
        // The course can end by several paths (all over, end state, last part, back dialog); once
        // finishing has begun, later calls do nothing.
        if (isFinishing) return
        XLog.d(TAG, "course $courseTitle over")
        removeQuestionView()
        finish()
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows the in-page
     * prompt and returns false at once; the system request, with REQUEST_PERMISSION, follows the
     * user's tap.
     */
    override fun requestPermissionForQuestion(questionType: Int, questionId: Int, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        binding.requestLayout.requestLayoutRoot.visibility = View.VISIBLE
        binding.requestLayout.surePermissionBtn.setOnClickListener {
            binding.requestLayout.requestLayoutRoot.visibility = View.GONE
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_PERMISSION)
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // The intro layout, the result layout and the current question follow the screen's resume
        // and pause.
        binding.sessionLinkLayout.onActivityResumed()
        binding.sessionResultLayout.onActivityResumed()
        questionView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.sessionLinkLayout.onActivityPause()
        binding.sessionResultLayout.onActivityPause()
        questionView?.onPause()
    }

    override fun onBackPressed() {
        // Back never leaves directly and super is not called: only the dialog's exit button ends
        // the course.
        CommonDialog.Builder(this)
            .setTitle("提示")
            .setMessage("确定要退出本节课吗？")
            .setPositiveButton("退出", object : ClickListener {
                override fun onClick() {
                    finishCourse()
                }
            })
            .setNegativeButton("继续学习", null)
            .show()
    }

    override fun onDestroy() {
        // The question view and the player are released before super.onDestroy.
        removeQuestionView()
        binding.poemPlayer.onDestroy()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_PERMISSION = 101
    }
}
