/*
 * Plays a single-choice question on a board. The stem is bound as a text or a picture, and the
 * options stay under an overlay until the stem audio ends. The overlay then hides and a 15-second
 * countdown starts. The right tap or the timeout ends the question. onDestroy stops the countdown,
 * the player and the coroutines.
 */
package com.ixtavan.maodou.extern_course.question.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.binding.ExternQChoiceViewBinding
import com.ixtavan.maodou.extern_course.manager.ResourceManager
import com.ixtavan.maodou.extern_course.question.callbacks.OnItemClickListener
import com.ixtavan.maodou.extern_course.view.answerview.BaseAnswerItemView
import com.baijiahulian.maodou.utils.MediaUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Single choice with the stem on a board (type 101): the stem (a text or a picture) is read out,
 * then the options can be tapped until the right one is, or the time runs out. A wrong option
 * shakes; the right one shows its tick and the question is done.
 */
class QChoiceHasBoardView(context: Context) : BaseQuestionView(context), OnItemClickListener {

    private val binding = ExternQChoiceViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Runs on the main thread. It is cancelled in onDestroy, which also drops a finish still
     * waiting after a right answer.
     */
    private val scope = MainScope()
    /**
     * Set on the right tap, so any later tap, even another right one, is ignored.
     */
    private var answered = false

    override fun onStartQuestion() {
        // Without a regulation there is nothing to show, so the question ends at once.
        val rule = regulation ?: return finishQuestion()
        val audio = ResourceManager.getResourceFileAbsolutePath(rule.audio)
        // Holds the play method of whichever stem view is shown, so both modes share the callback
        // below.
        val stemAudioPlayer: (() -> Unit) -> Unit
        if (rule.questionTextMode) {
            binding.choiceWordStem.visibility = View.VISIBLE
            binding.choicePictureStem.visibility = View.GONE
            binding.choiceWordStem.bindData(rule.text, audio)
            stemAudioPlayer = binding.choiceWordStem::playAudio
        } else {
            binding.choiceWordStem.visibility = View.GONE
            binding.choicePictureStem.visibility = View.VISIBLE
            binding.choicePictureStem.bindData(ResourceManager.getResourceFileAbsolutePath(rule.image), audio)
            stemAudioPlayer = binding.choicePictureStem::playAudio
        }
        val options = if (rule.optionsAreTexts) rule.textOptions else rule.imageOptions
        binding.optionView.setOptions(options, if (rule.optionsAreTexts) 1 else 2, this)
        // the options wait under the overlay until the stem has been read
        binding.overlayView.visibility = View.VISIBLE
        stemAudioPlayer {
            binding.overlayView.visibility = View.GONE
            // The countdown starts only in the stem audio's callback, so the time the stem takes
            // to read does not count against the 15 000 ms answer time.
            binding.countDownBar.startCountDown(ANSWER_TIME_MS) {
                XLog.d(TAG, "choice ${question.questionId}: time is up")
                finishQuestion()
            }
        }
    }

    override fun onItemClick(clickedView: View, viewHolder: RecyclerView.ViewHolder, position: Int, data: Any) {
        // Taps while the overlay is up (the stem is still playing) or after the right answer do
        // nothing.
        if (answered || binding.overlayView.visibility == View.VISIBLE) return
        val item = viewHolder as? BaseAnswerItemView ?: return
        val rule = regulation ?: return
        // The item's data must equal the correctOption string to count as right. A wrong tap only
        // plays the error animation and leaves the countdown running.
        if (data == rule.correctOption) {
            answered = true
            binding.countDownBar.cancelCountDown()
            // The right animation plays, then the question finishes 600 ms later.
            scope.launch {
                item.playRightAnim()
                delay(RIGHT_SHOW_MS)
                finishQuestion()
            }
        } else {
            item.playErrorAnim()
        }
    }

    override fun onDestroy() {
        binding.countDownBar.cancelCountDown()
        MediaUtil.releasePlayer()
        scope.cancel()
    }

    companion object {
        const val ANSWER_TIME_MS = 15_000L
        const val RIGHT_SHOW_MS = 600L
    }
}
