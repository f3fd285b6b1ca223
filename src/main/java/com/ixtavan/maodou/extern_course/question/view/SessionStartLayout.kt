/*
 * Shows a full-screen white overlay that fades in an image picked by course type and plays a
 * matching intro MP3. Callers must call show first, because it sets the image, the audio path and
 * the callback that runs when the overlay closes. The overlay hides itself and invokes that
 * callback only after the media player reports completion or an error. The host activity forwards
 * its pause, which releases the player, and its resume, which replays the audio while the overlay
 * is still visible.
 */
package com.ixtavan.maodou.extern_course.question.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.utils.color
import com.baijiahulian.maodou.utils.MediaUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Overlay shown at the start of a session: an image for the course type plus an intro audio clip. */
class SessionStartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val tag = "SessionLinkLayout"
    /**
     * Starts as a no-op and is replaced on each show call; it is invoked after the audio finishes.
     */
    private var listener: () -> Unit = {}
    private val imageView: AppCompatImageView
    private var animeEnd = false
    /**
     * Set by the player's completion or error listener; finishIfAudioEnded does nothing while it
     * is false.
     */
    private var audioEnd = false
    /**
     * Runs from 1 to 0 over 1000 ms; the update listener inverts the value, so the image fades in.
     */
    private var openAnimation: ValueAnimator
    /**
     * Asset path chosen in show and passed to MediaUtil.playMp3; it is empty until show runs.
     */
    private var voice = ""

    init {
        // Inflates directly into this FrameLayout, so findViewById can reach the layout's image
        // view.
        LayoutInflater.from(context).inflate(R.layout.layout_link_result, this)
        setBackgroundColor(color(R.color.white))
        imageView = findViewById(R.id.image)
        // Stays hidden until show is called.
        visibility = View.GONE
        openAnimation = ValueAnimator.ofFloat(1f, 0f).apply {
            // A cubic Bezier with control points (.34, .69) and (.1, 1), so the fade starts
            // quickly and eases out.
            interpolator = PathInterpolatorCompat.create(.34f, .69f, .1f, 1f)
            duration = 1000
            addUpdateListener { animation ->
                (animation.animatedValue as? Float)?.let { alpha ->
                    imageView.alpha = 1 - alpha
                }
            }
        }
    }

    fun show(courseType: String, function: () -> Unit) {
        visibility = View.VISIBLE
        listener = function
        // The image is reset to hidden and transparent so that every branch starts the fade from
        // alpha 0.
        imageView.visibility = View.GONE
        imageView.alpha = 0f
        XLog.instance.debug(tag, "show courseType $courseType")
        // Unlisted course types fall through to else. For example, "70" gets the ydts drawable
        // with COURSE_TYPE_RECITATION.MP3, and "74" and "86" share the mind-map assets.
        when (courseType) {
            "64" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.icon_session_link_ydts)
                animeEnd = true
                voice = "voice/session/yuedutisheng.MP3"
            }
            "80" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.icon_session_link_wsxzt)
                animeEnd = true
                voice = "voice/session/woshixiaozhentan.MP3"
            }
            "83" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.icon_session_link_qwbdk)
                animeEnd = true
                voice = "voice/session/quweibiaodake.MP3"
            }
            "82" -> {
                voice = "voice/session/hanzidachuangguan.MP3"
                showIcon(R.drawable.icon_session_result_hzxkt)
            }
            "62"->{
                voice = "voice/session/start/KNOWLEDGE_EXPANSION.MP3"
                showIcon(R.mipmap.icon_session_start_knowledge_expansion)
            }
            "63"->{
                voice = "voice/session/start/STRENGTHEN_UNDERSTANDING.MP3"
                showIcon(R.mipmap.icon_session_start_strengthen_understanding)
            }
            "65", "70", "71","73","75","78" -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.icon_session_link_ydts)
                animeEnd = true
                voice = "voice/COURSE_TYPE_RECITATION.MP3"
            }
            "74","86"->{
                voice = "voice/session/start/MIND_MAP.MP3"
                showIcon(R.mipmap.icon_session_start_mind_map)
            }
            "68"->{
                voice = "voice/session/start/ANCIENT_POETRY_ACCURATE_EXPLANATION.MP3"
                showIcon(R.mipmap.icon_session_start_ancient_poetry_accurate_explanation)
            }
            "81"->{
                voice = "voice/session/start/STORY_GUIDE.MP3"
                showIcon(R.mipmap.icon_session_start_story_guide)
            }
            "69"->{
                voice = "voice/session/start/RECITATION_CHALLENGE.MP3"
                showIcon(R.mipmap.icon_session_start_recitation_challenge)
            }
            "72"->{
                voice = "voice/session/start/WORD_ACCUMULATE.MP3"
                showIcon(R.mipmap.icon_session_start_word_accumulate)
            }
            "79"->{
                voice = "voice/session/start/PICTURE_BOOK_INTENSIVE_READING.MP3"
                showIcon(R.mipmap.icon_session_start_picture_book_intensive_reading)
            }
            else -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.icon_session_result_hzxkt)
                animeEnd = true
                voice = "voice/COURSE_TYPE_RECITATION.MP3"
            }
        }
        // The animation and the audio start together, and closing depends only on the audio.
        openAnimation.start()
        playAudio()
    }

    private fun showIcon(res: Int) {
        XLog.instance.debug(tag, "is 32")
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(res)
        animeEnd = true
    }

    /**
     * Listeners are attached to whatever player exists after playMp3; if getMediaPlayer returns
     * null, nothing closes the overlay.
     */
    private fun playAudio() {
        MediaUtil.playMp3(voice, 1)
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            audioEnd = true
            finishIfAudioEnded()
        }
        MediaUtil.getMediaPlayer()?.setOnErrorListener { _, _, _ ->
            audioEnd = true
            finishIfAudioEnded()
            // Returning true marks the error as handled, so Android does not also call the
            // completion listener.
            true
        }
    }

    private fun finishIfAudioEnded() {
        if (!audioEnd) return
        // The view change and the callback are posted to the main dispatcher.
        MainScope().launch {
            visibility = View.GONE
            listener.invoke()
        }
    }

    /**
     * Replays the voice from the start, because onActivityPause released the previous player.
     */
    fun onActivityResumed() {
        if (visibility == View.VISIBLE) {
            playAudio()
        }
    }

    fun onActivityPause() {
        // Stops the intro audio; the listeners attached to that player go with it.
        MediaUtil.releasePlayer()
    }
}
