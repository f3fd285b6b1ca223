/*
 * Shows an end-of-session screen with three parts: an image chosen by a session id, a description,
 * and a next button that counts down from three seconds before calling a single callback. start
 * and setDescription run a 350 ms entrance animation. When it ends, a main-thread coroutine runs
 * the countdown. The button, the expired countdown, audio completion and audio errors all lead to
 * doNext. The shared locked flag lets the callback run at most once until the next reset. Activity
 * pause and resume must be forwarded so the countdown stops and restarts with the screen.
 */
package com.ixtavan.maodou.extern_course.question.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.lib.log.Logger2
import com.ixtavan.maodou.extern_course.R
import com.baijiahulian.maodou.utils.MediaUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SessionEndLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    // Countdown coroutine. createJob replaces it, and reset and doNext cancel it.
    private var job: Job? = null
    // Callback given to start. It runs from doNext only while locked is still true.
    private var listener: () -> Unit = {}
    // Seconds left on the next button. start sets it back to 3, while a resume continues from the
    // current value.
    private var timeRemaining = 3
    // Upper bound on loop passes. A 3-second countdown needs only four: three waits, then the pass
    // that calls doNext.
    private var jobRepeatCount = 99
    private fun createJob() {
        Logger2.log("SessionResultLayout", "createJob $jobRepeatCount")
        // Cancelling first keeps a resume and an animation end from running two countdowns at
        // once.
        job?.cancel()
        job =
            CoroutineScope(
                Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }
            ).launch {
                // Counts down once per second and moves on when the time is up
                repeat(jobRepeatCount) {
                    // From 3: wait, 2; wait, 1; wait, 0. The fourth pass sees 0 and leaves through
                    // doNext, about three seconds after the animation ended.
                    if (timeRemaining > 0) {
                        Logger2.log(
                            "SessionResultLayout",
                            "delay " + (timeRemaining * 1000L) + " timeRemaining= " + timeRemaining
                        )
                        delay(1000)
                        timeRemaining--
                        refreshBtn()
                    } else {
                        doNext()
                        return@launch
                    }
                }
            }
    }

    // True while the callback for the current round is still pending. doNext flips it to false
    // once, and reset sets it back.
    private var locked = AtomicBoolean(true)
    // Asset path for the end voice; empty skips playback. Only the ids that call showRive assign
    // it.
    private var voice: String = ""

    // Restarts the countdown only while the view is shown, keeping the seconds already counted.
    fun onActivityResumed() {
        restart()
    }

    fun onActivityPause() {
        reset()
    }

    private fun restart() {
        if (visibility == View.VISIBLE) {
            createJob()
        }
    }

    // Re-arms locked, so the callback can still fire after a pause and resume.
    private fun reset() {
        // Cancelling a running animator also calls onAnimationEnd, which launches a job, so the
        // job is cancelled after the animation.
        openAnimation.cancel()
        job?.cancel()
        locked.set(true)
    }

    // Sets the countdown to three seconds, clears any earlier round, stores the callback and plays
    // the entrance animation. The countdown starts when that animation ends.
    fun start(function: () -> Unit) {
        Logger2.log("SessionResultLayout", "start locked = ${locked.get()} ")
        timeRemaining = 3
        reset()
        refreshBtn()
        visibility = View.VISIBLE
        listener = function
        openAnimation.start()
    }

    // Sets the text, starts the entrance animation and picks the image and voice for the id. Ids
    // 80, 64, 82, 83 and unknown ids only set the image.
    fun setDescription(string: String, id: String) {
        mDescription.text = string
        // Hidden first, so the image reappears only once a branch below has set it.
        mLottieAnimationView.visibility = View.GONE
        mLottieAnimationView.alpha = 0F

        openAnimation.start()
        when (id) {
            "81" -> {
                voice = "voice/session/end/STORY_GUIDE.MP3"
                showRive(R.mipmap.icon_session_end_story_guide)
            }
            "72" -> {
                voice = "voice/session/end/WORD_ACCUMULATE.MP3"
                showRive(R.mipmap.icon_session_end_word_accumulate)
            }
            "74" -> {
                voice = "voice/session/end/MIND_MAP.MP3"
                showRive(R.mipmap.icon_session_end_mind_map)
            }
            "68" -> {
                voice = "voice/session/end/ANCIENT_POETRY_ACCURATE_EXPLANATION.MP3"
                showRive(R.mipmap.icon_session_end_ancient_poetry_accurate_explanation)
            }
            "69" -> {
                voice = "voice/session/end/RECITATION_CHALLENGE.MP3"
                showRive(R.mipmap.icon_session_end_recitation_challenge)
            }
            "79" -> {
                voice = "voice/session/end/PICTURE_BOOK_INTENSIVE_READING.MP3"
                showRive(R.mipmap.icon_session_end_picture_book_intensive_reading)
            }
            "63" -> {
                voice = "voice/session/end/STRENGTHEN_UNDERSTANDING.MP3"
                showRive(R.mipmap.icon_session_end_strengthen_understanding)
            }
            "62" -> {
                voice = "voice/session/end/KNOWLEDGE_EXPANSION.MP3"
                showRive(R.mipmap.icon_session_end_knowledge_expansion)
            }
            "86" -> {
                voice = "voice/session/end/MIND_MAP.MP3"
                showRive(R.mipmap.icon_session_end_mind_map)
            }
            "80" -> {
                mLottieAnimationView.setImageResource(R.drawable.icon_session_result_wsxzt)
                mLottieAnimationView.visibility = View.VISIBLE
            }
            "64" -> {
                mLottieAnimationView.setImageResource(R.drawable.icon_session_result_ydts)
                mLottieAnimationView.visibility = View.VISIBLE
            }
            "82" -> {
                mLottieAnimationView.setImageResource(R.drawable.icon_session_result_hzxkt)
                mLottieAnimationView.visibility = View.VISIBLE
            }
            "83" -> {
                mLottieAnimationView.setImageResource(R.drawable.icon_session_result_qwbdk)
                mLottieAnimationView.visibility = View.VISIBLE
            }

            else -> {
                mLottieAnimationView.setImageResource(R.drawable.icon_session_result_qwbdk)
                mLottieAnimationView.visibility = View.VISIBLE

            }
        }
        // Runs after the when block, so the voice chosen there is the one played.
        playAudio()
    }

    private fun showRive(imagePath: Int) {
        mLottieAnimationView.setImageResource(imagePath)
        mLottieAnimationView.visibility = View.VISIBLE
    }

    // Every exit path ends here. getAndSet lets only the first caller after a reset run the
    // listener and hide the view. Later calls only cancel the animation and job.
    private fun doNext() {
        openAnimation.cancel()
        job?.cancel()
        Logger2.log("SessionResultLayout", "doNext locked = ${locked.get()} ")
        if (locked.getAndSet(false)) {
            listener()
            visibility = View.GONE
        }

    }

    // The animated value goes from 1 to 0 over 350 ms with a cubic Bezier easing.
    private var openAnimation =
        ObjectAnimator.ofFloat(1f, 0f).apply {
            interpolator = PathInterpolatorCompat.create(0.34f, 0.69f, 0.1f, 1.0f)
            duration = 350
            addUpdateListener {
                val value = it.animatedValue as? Float
                value?.let {
                    // With measuredHeight 1000 and value 1, the image sits 800 px above its place
                    // and the text and button 500 px below, all transparent. At 0 everything is in
                    // place and opaque.
                    mLottieAnimationView.translationY = -measuredHeight * 0.8F * value
                    mDescription.translationY = measuredHeight * 0.5F * value
                    mNextBth.translationY = measuredHeight * 0.5F * value
                    mLottieAnimationView.alpha = 1F - value
                    mDescription.alpha = 1F - value
                    mNextBth.alpha = 1F - value
                }
            }
            addListener(
                object : Animator.AnimatorListener {
                    // Starts from transparent so no frame shows the views at full opacity before
                    // the first update.
                    override fun onAnimationStart(p0: Animator) {
                        mNextBth.visibility = View.VISIBLE
                        visibility = View.VISIBLE
                        mLottieAnimationView.alpha = 0F
                        mDescription.alpha = 0F
                        mNextBth.alpha = 0F
                    }

                    // Also reached when cancel interrupts a running animation.
                    override fun onAnimationEnd(p0: Animator) {
                        createJob()
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }
                }
            )
        }

    // Without a voice nothing plays. Otherwise, completion or an error of the player ends the
    // screen through doNext.
    private fun playAudio() {
        if (TextUtils.isEmpty(voice)) {
            return
        }

        MediaUtil.playMp3(voice, 1)
        // These callbacks go through doNext, so locked decides whether the listener runs.
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            // doNext changes views, so it is launched on the main dispatcher.
            MainScope().launch {
                doNext()
            }
        }
        MediaUtil.getMediaPlayer()?.setOnErrorListener { p0, p1, p2 ->
            MainScope().launch {
                doNext()
            }
            // Returning false makes MediaPlayer also call the completion listener, which reaches
            // doNext a second time. locked keeps the callback single.
            false
        }
    }

    private var mLottieAnimationView: LottieAnimationView
    private var mDescription: AppCompatTextView
    private var mNextBth: AppCompatTextView

    private fun refreshBtn() {
        // The label shows the remaining seconds, so 2 shows as 2s inside the parentheses.
        mNextBth.text = "下一环节（" + timeRemaining + "s）"
    }

    // Inflates the layout into this view and wires the button to doNext. Everything stays hidden
    // and transparent until the entrance animation runs.
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_session_result, this)
        setBackgroundColor(resources.getColor(R.color.white))
        mLottieAnimationView =
            findViewById(R.id.lottie_animation_view)
        mDescription = findViewById(R.id.description)
        mNextBth =
            findViewById<AppCompatTextView>(R.id.commit).apply {
                setOnClickListener {
                    doNext()
                }
            }
        refreshBtn()
        mLottieAnimationView = findViewById(R.id.lottie_animation_view)
        mLottieAnimationView.alpha = 0F
        mDescription.alpha = 0F
        mNextBth.alpha = 0F
        visibility = View.GONE
    }
}
