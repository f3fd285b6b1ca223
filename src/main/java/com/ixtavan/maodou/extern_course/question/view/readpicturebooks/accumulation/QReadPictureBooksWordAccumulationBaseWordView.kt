/*
 * A ConstraintLayout base view that plays a word's or character's audio once, between a show
 * animation and a hide animation. A caller awaits syncShow, which stores the coroutine scope and
 * suspends until show runs its callback. show launches into that lateinit scope, so it must only
 * run after syncShow has set it.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.anime.WordDuangAnimator
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.anime.WordHideAnimator
import com.ixtavan.maodou.extern_course.utils.MediaSyncPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class QReadPictureBooksWordAccumulationBaseWordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var audioUrl: String? = null
    private var listener: () -> Unit = {}
    private var isPlayed = false

    private lateinit var coroutineScope: CoroutineScope

    open fun bindData(data: ChineseCharacter) {
        this.audioUrl = data.audioUrl
    }

    open fun bindData(data: Word) {
        this.audioUrl = data.audioUrl
    }

    fun show(function: () -> Unit) {
        // The callback is stored so the launched coroutine invokes it when the sequence ends.
        listener = function

        // If the view is hidden, the sequence has already played, or the audio URL is null or
        // empty, the callback runs at once and no animation or audio starts.
        if (visibility != View.VISIBLE || isPlayed || TextUtils.isEmpty(audioUrl)) {
            listener.invoke()
            return
        }

        // The animation, the audio playback and the hide animation run one after another, each
        // suspending until it finishes. isPlayed is set only after all three complete.
        coroutineScope.launch {
            WordDuangAnimator().awaitShowDuangAnime(this@QReadPictureBooksWordAccumulationBaseWordView, this)
            MediaSyncPlayer().syncPlay(audioUrl!!, 0, this)
            WordHideAnimator().syncShow(this@QReadPictureBooksWordAccumulationBaseWordView, this)
            isPlayed = true
            listener.invoke()
        }
    }

    suspend fun syncShow(coroutineScope: CoroutineScope): Boolean {
        this.coroutineScope = coroutineScope

        XLog.d("MindMapQuestion", "animator -> ${this.rootView.javaClass.simpleName} : sync show anime")

        // Suspends the caller until show invokes its callback, then resumes with true.
        return suspendCoroutine { continuation ->
            show {
                continuation.resume(true)
            }
        }
    }
}
