/*
 * Shows a mind-map question board with an image and a title, and plays its question, answer and
 * score-based praise audio while a voice animation runs. bindData stores the dto in mData, and
 * each sync play method reads it to choose the audio. Each sync method suspends until the shared
 * MediaUtil player reports completion or error. If the dto lacks that audio, it resumes at once
 * instead. This lets callers await each clip in turn. Every path shown resumes with true.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.board

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.question.view.mindmap.MindMapQuestionHelper
import com.ixtavan.maodou.extern_course.question.view.mindmap.dto.MindMapChildSelectionDto
import com.ixtavan.maodou.extern_course.utils.FillSpaceTransformation
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The JvmOverloads constructor lets the view be inflated from XML as well as created in code.
 */
class MindMapQuestionBoardAudioQuestion @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var mData: MindMapChildSelectionDto? = null
    var listener = {}
    private var mCoroutineScope: CoroutineScope? = null

    private val image: AppCompatImageView
    private val title: AppCompatTextView
    private val voiceStemLottieView: CommonVoiceLottieView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_mind_map_board_audio_question, this)
        image = findViewById(R.id.image)
        title = findViewById(R.id.title)
        voiceStemLottieView = findViewById(R.id.voice_stem_lottie_view)
        // The board starts fully transparent and stays invisible until its alpha is raised.
        alpha = 0f
    }

    /**
     * 初始化，绑定数据
     */
    suspend fun bindData(data: MindMapChildSelectionDto?, mRule: BaseRegulation.RMindMapFind?) {
        // Setting view text and calling Glide's into() must happen on the main thread, so this
        // block switches there whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            mData = data
            title.text = data?.title
            // An 8dp dimension in pixels is passed as the radius to FillSpaceTransformation, and
            // the image is loaded through it.
            val radius = R.dimen.dp_8.dimenPx.toFloat()
            val corners = FillSpaceTransformation(context, radius).apply {
                setSquareCorners(true, true, true, true)
            }
            val options = RequestOptions().transform(corners)
            Glide.with(context)
                .load(data?.imageUrl)
                .apply(options)
                .into(image)
        }
    }

    /**
     * 播放与得分对应的鼓励音频
     */
    suspend fun syncPlayGoodAudio(score: Int, coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "question board : sync play good")
        return suspendCoroutine { cont ->
            if (mData?.selectAudio != null) {
                // The helper maps the score to a praise clip path.
                val answer = MindMapQuestionHelper.getGoodAudio(score)
                playGoodAudio(answer, cont)
            } else {
                cont.resume(true)
            }
        }
    }

    /**
     * 播放题目音频
     */
    suspend fun syncPlayQuestionAudio(coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "question board : sync play audio")
        return suspendCoroutine { cont ->
            mData?.mainAudio?.let { audio ->
                playAudio(audio, cont)
            } ?: cont.resume(true)
        }
    }

    /**
     * 播放答案音频
     */
    suspend fun syncPlayAnswerAudio(coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.debug("MindMapQuestion", "question board : sync play answer")
        return suspendCoroutine { cont ->
            mData?.audioAnalysis?.let { audio ->
                playAudio(audio, cont)
            } ?: cont.resume(true)
        }
    }

    /**
     * 播放音频，没有播放器时返回 null
     */
    private fun playAudio(audio: String, cont: Continuation<Boolean>): Unit? {
        // The animation starts before playback, and any earlier animator listener is cleared so it
        // cannot react to this clip.
        voiceStemLottieView.startVoiceAnimation(0)
        voiceStemLottieView.setAnimatorListener(null)
        MediaUtil.playMp3(audio, 0)
        // The listeners go on the player that getMediaPlayer returns after playMp3, so they attach
        // to the clip that was just started.
        MediaUtil.getMediaPlayer()?.apply {
            setOnCompletionListener {
                cont.resume(true)
                voiceStemLottieView.stopVoiceAnimation()
            }
        }
        // The return value is Unit when a player exists and null when none exists; callers in this
        // class ignore it.
        return MediaUtil.getMediaPlayer()?.run {
            setOnErrorListener { _, i, i2 ->
                cont.resume(true)
                voiceStemLottieView.stopVoiceAnimation()
                // Returning true marks the error as handled, so Android's MediaPlayer does not
                // also call the completion listener.
                true
            }
        }
    }

    /**
     * 播放音频
     */
    private fun playGoodAudio(audio: String, cont: Continuation<Boolean>) {
        // This follows the same steps as playAudio but passes 1 to playMp3 and returns nothing.
        voiceStemLottieView.startVoiceAnimation(0)
        voiceStemLottieView.setAnimatorListener(null)
        MediaUtil.playMp3(audio, 1)
        MediaUtil.getMediaPlayer()?.apply {
            setOnCompletionListener {
                cont.resume(true)
                voiceStemLottieView.stopVoiceAnimation()
            }
        }
        MediaUtil.getMediaPlayer()?.apply {
            setOnErrorListener { _, i, i2 ->
                cont.resume(true)
                voiceStemLottieView.stopVoiceAnimation()
                true
            }
        }
    }

}
