/*
 * Runs a spoken quiz overlay: a background fades in, a question panel slides down and plays its
 * audio, then an input panel rises to take the learner's spoken answer. Each wrong answer lowers a
 * leaf score and repeats the question, for at most three attempts; after the third miss the answer
 * audio plays instead of praise. All steps run in one coroutine scope, which syncStart stores
 * before calling start.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.board

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.question.view.mindmap.animator.MindMapAlphaAnimator
import com.ixtavan.maodou.extern_course.question.view.mindmap.animator.MindMapQuestionDownAnimator
import com.ixtavan.maodou.extern_course.question.view.mindmap.animator.MindMapQuestionRevertDownAnimator
import com.ixtavan.maodou.extern_course.question.view.mindmap.animator.MindMapQuestionUpAnimator
import com.ixtavan.maodou.extern_course.question.view.mindmap.animator.MindMapQuestionRevertUpAnimator
import com.ixtavan.maodou.extern_course.question.view.mindmap.dto.MindMapChildSelectionDto
import com.google.gson.Gson
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MindMapQuestionBoard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {


    private var mData: MindMapChildSelectionDto? = null
    /**
     * This is the score passed to the praise audio. It is 3 for a first-try answer, 2 after one
     * miss and 1 after two misses, and it never drops below 1.
     */
    var mCurrentLeafScore: Int = 0
    val mAudioQuestionInput: MindMapQuestionBoardAudioInput = MindMapQuestionBoardAudioInput(context)
    private val mAudioQuestionContainer: MindMapQuestionBoardAudioQuestion = MindMapQuestionBoardAudioQuestion(context)
    private val mBackground: AppCompatImageView = AppCompatImageView(context)
    private var mCoroutineScope: CoroutineScope? = null
    /**
     * Invoked after the board is hidden at the end of the sequence; start replaces it with its end
     * listener.
     */
    var listener: () -> Unit = {}

    /**
     * Children are added in this order so that the input panel draws over the question panel,
     * which draws over the background.
     */
    init {
        addView(mBackground)
        addView(mAudioQuestionContainer)
        addView(mAudioQuestionInput)
    }

    fun start(endListener: () -> Unit) {
        // Does nothing while no scope is stored, so syncStart is the entry point.
        mCoroutineScope?.launch {
            visibility = View.VISIBLE
            listener = endListener
            MindMapAlphaAnimator().showAndAwait(mBackground, this)
            MindMapQuestionDownAnimator().syncShowAnime(mAudioQuestionContainer, coroutineScope = this)
            mCurrentLeafScore = 3
            var count = 0
            // becomes true once every attempt has been answered wrongly
            var isPass = false
            mAudioQuestionContainer.syncPlayQuestionAudio(coroutineScope = this)
            MindMapQuestionUpAnimator().syncShowAnime(mAudioQuestionInput, coroutineScope = this)
            var isAnswerCorrect = mAudioQuestionInput.syncSpeak(this)
            // The first wrong answer sets the score to 2 and count to 1, then asks again. The
            // second sets 1 and 2. The third keeps the score at 1 because of the floor, reaches
            // count 3, sets isPass and leaves the loop without another prompt.
            while (!isAnswerCorrect) {
                // Checks the stored scope rather than the launched coroutine; when it is inactive,
                // the launch returns without hiding the board or calling the listener.
                if (mCoroutineScope?.isActive == true) {
                    mCurrentLeafScore = (mCurrentLeafScore - 1).coerceAtLeast(
                        1
                    )
                    MindMapQuestionRevertUpAnimator().syncShowAnime(mAudioQuestionInput, coroutineScope = this)
                    ++count
                    if (count >= 3) {
                        isPass = true
                        break
                    }
                    mAudioQuestionContainer.syncPlayQuestionAudio(coroutineScope = this)
                    MindMapQuestionUpAnimator().syncShowAnime(mAudioQuestionInput, coroutineScope = this)
                    isAnswerCorrect = mAudioQuestionInput.syncSpeak(this)
                } else {
                    return@launch
                }
            }
            // The input panel is lowered here only after a correct answer, because each failed
            // attempt already lowered it inside the loop.
            if (!isPass) {
                MindMapQuestionRevertUpAnimator().syncShowAnime(mAudioQuestionInput, coroutineScope = this)
                mAudioQuestionContainer.syncPlayGoodAudio(mCurrentLeafScore, coroutineScope = this)
            }
            if (mCoroutineScope?.isActive == true) {
                if (isPass)
                    mAudioQuestionContainer.syncPlayAnswerAudio(coroutineScope = this)
                dismissQuestion()
                visibility = View.GONE
                listener()
            }


        }
    }

    /**
     * Fades out the background and lowers the question panel at the same time, returning only
     * after both animations finish.
     */
    private suspend fun CoroutineScope.dismissQuestion() {
        awaitAll(
            async { MindMapAlphaAnimator().dismissAndAwait(mBackground, coroutineScope = this) },
            async { MindMapQuestionRevertDownAnimator().syncShowAnime(mAudioQuestionContainer, coroutineScope = this) },
        )
    }

    /**
     * Suspends until start's end listener runs, then returns true; on the early return for an
     * inactive scope, the listener is never called.
     */
    suspend fun syncStart(coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        return suspendCoroutine<Boolean> {
            start {
                it.resume(true)
            }
        }
    }

    suspend fun bindData(data: MindMapChildSelectionDto?, mRule: BaseRegulation.RMindMapFind, index: Int) {
        // The whole dto is serialised with Gson only for this debug line.
        XLog.instance.debug("MindMapQuestion", "${this::class.java.simpleName} ->  bindData : data = ${Gson().toJson(data)}")
        // Child views are updated on the main dispatcher, so callers may invoke this from any
        // coroutine context.
        withContext(Dispatchers.Main) {
            mData = data
            mAudioQuestionContainer.bindData(mData, mRule)
            mAudioQuestionInput.bindData(mData, mRule, index)
        }
    }

    /**
     * Cancels the input and hides every layer, but does not cancel the coroutine launched by
     * start.
     */
    fun onPause() {
        mAudioQuestionInput.cancel()
        mAudioQuestionInput.visibility = View.GONE
        mAudioQuestionContainer.visibility = View.GONE
        mBackground.visibility = View.GONE
        this.visibility = View.GONE
    }

}
