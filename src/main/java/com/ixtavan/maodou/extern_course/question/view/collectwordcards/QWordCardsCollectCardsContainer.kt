/*
 * Lays out the word cards of a collect-cards question in a right-to-left row. It binds each card
 * to a word, its audio and its collected state, then slides the cards in one at a time. It reads
 * its data and the shared card box from the parent root view when attached, so animeStart must run
 * only after attachment. One posted runnable drives the reminder: delayRemind schedules it,
 * dismissAllRemind cancels it and reopens animeStart for a rebind, and onPause stops reminders on
 * the visible cards.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.box.QWordCardsCollectCardBox
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.card.QWordCardsCollectCard
import com.ixtavan.maodou.extern_course.utils.setPadding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QWordCardsCollectCardsContainer @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {

    /**
     * Guards animeStart so binding and the entrance run once until dismissAllRemind clears it.
     */
    private var isResume = false

    init {
        clipToPadding = false
        clipChildren = false
        // RTL makes child 0 the rightmost card, so the first word sits on the right.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_RTL)
    }

    /**
     * Reminds only on the first visible card in child order and stops the reminder on every other
     * visible card; hidden cards are skipped.
     */
    private val mRunnable = Runnable {
        var done = false
        for (i in 0 until childCount) {
            val wordCard = getChildAt(i) as? QWordCardsCollectCard
            if (wordCard != null && wordCard.visibility == VISIBLE) {
                if (!done) {
                    done = true
                    wordCard.showRemindAnime()
                } else {
                    wordCard.dismissRemindAnime()
                }
            }
        }
    }
    private lateinit var cardBox: QWordCardsCollectCardBox
    private lateinit var rootView: QWordCardsCollectRootView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Throws ClassCastException if the parent is not the root view; animeStart and the reveal
        // read rootView, so they need attachment first.
        rootView = parent as QWordCardsCollectRootView
        cardBox = rootView.cardBox
    }

    fun animeStart() {
        if (isResume) {
            return
        }
        isResume = true

        //填充数据
        rootView.mDataWrapper.wordCardsCollect?.words?.let { words ->
            val audioUrls = rootView.mDataWrapper.wordCardsCollect!!.audioUrls
            val count = words.size
            val dividerWidth = getDividerWidth(count)
            for (i in 0 until childCount) {
                if (i < count) {
                    getChildAt(i)?.let { childAt ->
                        (childAt as? QWordCardsCollectCard)?.apply {
                            bindData(
                                words[i],
                                audioUrls[i],
                                this@QWordCardsCollectCardsContainer.rootView.mDataWrapper.isCollected(words[i]),
                                cardBox
                            )
                            // The first card gets no divider padding and each later card gets
                            // dividerWidth, e.g. 20 for three words.
                            if (i > 0) {
                                setPadding(this, 0, 0, dividerWidth, 0)
                            }
                        }
                    }
                } else {
                    // Children beyond the word count are hidden, e.g. two words in three slots
                    // hides the third card, which also keeps it out of the reminder and onPause.
                    getChildAt(i).visibility = View.GONE
                }
            }
        }

        //重新执行顺序弹入动画
        revealCardsSequentially()
    }

    private fun revealCardsSequentially() {
        MainScope().launch {
            val wordCardsCollect = rootView.mDataWrapper.wordCardsCollect ?: return@launch
            val list = wordCardsCollect.words ?: return@launch
            // Each card waits 50 ms after the previous one, so card i starts about 50 × (i + 1) ms
            // after launch; an index past childCount gives null and is skipped.
            list.forEachIndexed { index, s ->
                delay(50)
                val childAt = getChildAt(index) as? QWordCardsCollectCard
                childAt?.startInAnimator()
            }
        }
    }

    fun dismissAllRemind() {
        removeCallbacks(mRunnable)
        // Clearing the flag lets the next animeStart rebind data and replay the entrance.
        isResume = false
    }

    fun delayRemind(delayMillis: Long = 5 * 1000) {
        // Removing first keeps at most one reminder pending, so repeated calls restart the
        // countdown (5 s by default) instead of stacking.
        removeCallbacks(mRunnable)
        postDelayed(mRunnable, delayMillis)
    }

    fun onPause() {
        for (i in 0 until childCount) {
            val wordCard = getChildAt(i) as? QWordCardsCollectCard
            if (wordCard != null) {
                if (wordCard.visibility == VISIBLE) wordCard.dismissRemindAnime()
            }
        }
    }

    /**
     * Spacing between cards: 60 for two words, 20 for three, 0 for any other count.
     */
    private fun getDividerWidth(count: Int): Int {
        return when (count) {
            2 -> {
                60
            }
            3 -> {
                20
            }
            else -> {
                0
            }
        }
    }
}
