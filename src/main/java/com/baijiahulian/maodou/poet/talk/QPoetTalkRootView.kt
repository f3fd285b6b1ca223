package com.baijiahulian.maodou.poet.talk

import android.content.Context
import android.util.Base64
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.poet.audio.QVideoTalkQuestionBytePlayer
import com.baijiahulian.maodou.poet.sse.AudioSseClient
import com.baijiahulian.maodou.poet.sse.SseResponseListener
import com.ixtavan.ei.common.utils.XLog
import okhttp3.FormBody
import org.json.JSONObject

/**
 * The talk with a poet (question type -532): the chat, the press-to-talk button and the poet's
 * voice. Each round the child speaks (what the recognizer heard is the child's row), the words go
 * to the poet's stream and the reply comes back as text, shown in the poet's row as it grows, and
 * as audio chunks, played in turn; once the poet has spoken the button is ready again.
 */
class QPoetTalkRootView(context: Context) : BaseQuestionView(context), IQPoetTalkQuestionRootManager {
    private val TAG = "QPoetTalkRootView"
    private var poetName = ""
    private var courseName = ""
    private var actScope: LifecycleCoroutineScope? = null
    private var chatAdapter: ChatAdapter? = null
    private var messageList: RecyclerView? = null
    private var asrButton: QPoetTalkQuestionASRButton? = null
    private var player: IQVideoTalkQuestionBytePlayer? = null
    private var sseClient: AudioSseClient<String>? = null
    private val appearAnimator = AppearAnimator()
    private var round = 0
    private val reply = StringBuilder()

    override fun getLayoutId(): Int = R.layout.layout_question_poet_talk

    override fun getType(): Int = -532

    fun setActLifecycleScope(scope: LifecycleCoroutineScope) {
        actScope = scope
    }

    fun setPoetName(name: String) {
        poetName = name
    }

    fun setCourseName(name: String) {
        courseName = name
    }

    /** The child's turn lasts the session's total duration (seconds), one minute when unset. */
    private fun talkDuration(): Long =
        ((questionRegulation as? BaseRegulation.RPoetTalk)?.totalDuration ?: 0).takeIf { it > 0 }?.times(1000L) ?: 60_000L

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        chatAdapter = ChatAdapter(context)
        messageList = findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = chatAdapter
        }
        player = QVideoTalkQuestionBytePlayer(context).also { it.bindManager(this) }
        sseClient = AudioSseClient()
        asrButton = findViewById<QPoetTalkQuestionASRButton>(R.id.asr_button).apply {
            init(context)
            setIQVideoTalkQuestionRootManager(this@QPoetTalkRootView)
        }
        showQuestion()
        appearAnimator.showAppearAnimation(asrButton) { prepareToTalk() }
    }

    private fun prepareToTalk() {
        asrButton?.prepare(talkDuration(), 5_000, 0)
    }

    private fun show(isTeacher: Boolean, text: String, isEnd: Boolean) {
        chatAdapter?.addOrUpdateMessage(round, isTeacher, text, isEnd)
        chatAdapter?.let { messageList?.scrollToPosition(it.itemCount - 1) }
    }

    override fun onASRStart() {
        round++
        show(false, "", false)
    }

    override fun onASRRecognizing(text: String) {
        show(false, text, false)
    }

    override fun onASRFinish(text: String) {
        show(false, text, true)
        if (text.isBlank()) {
            // the button goes back to none once it has told the turn's end: ready it after that
            post { prepareToTalk() }
            return
        }
        ask(text)
    }

    override fun onASRError(errorCode: Int, errorMsg: String) {
        XLog.debug(TAG, "onASRError $errorCode $errorMsg")
        show(false, "", true)
        post { prepareToTalk() }
    }

    /** Sends what the child said to the poet's stream; the reply's text and audio come back as events. */
    private fun ask(text: String) {
        reply.setLength(0)
        show(true, "", false)
        val body = FormBody.Builder()
            .add("content", text)
            .add("poetName", poetName)
            .add("courseName", courseName)
            .build()
        sseClient?.request(body, object : SseResponseListener<String> {
            override fun onOpen() {}

            override fun onEvent(data: String) {
                val event = JSONObject(data)
                when (event.optString("type")) {
                    "text" -> post {
                        reply.append(event.optString("content"))
                        show(true, reply.toString(), false)
                    }
                    "audio" -> player?.inputByteData(
                        Base64.decode(event.optString("audio"), Base64.DEFAULT),
                        event.optString("actionFlag"),
                        event.optBoolean("isEnd")
                    )
                    "finish" -> post { show(true, reply.toString(), true) }
                }
            }

            override fun onClosed() {}

            override fun onFailure(t: Throwable?) {
                XLog.debug(TAG, "stream failed: ${t?.message}")
                // the reply broke off: what came stays, and the child may speak again
                post {
                    show(true, reply.toString(), true)
                    prepareToTalk()
                }
            }
        })
    }

    override fun onPlaybackStarted(actionFlag: String) {
        XLog.debug(TAG, "onPlaybackStarted $actionFlag")
    }

    override fun onPlaybackEnded() {
        prepareToTalk()
    }

    /** Leaves the talk: the button, the stream and the player stop. */
    fun exitSession() {
        releaseQuestion()
    }

    override fun onActivityPause() {
        asrButton?.onPause()
        player?.pause()
    }

    override fun onActivityResume() {
        asrButton?.onResume()
        player?.resume()
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        asrButton?.cancel()
        sseClient?.clearListener()
        player?.release()
    }
}
