package com.ixtavan.maodou.extern_course.question.view.collectwordcards

import android.content.Context
import android.view.LayoutInflater
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.question.view.BaseQuestionView
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.box.QWordCardsCollectCardBox
import com.baijiahulian.maodou.utils.MediaUtil

/**
 * Collect the word cards (type 507): the cards come in one by one; a tapped card says its word
 * and flies into the box. When every card is in the box the question is done.
 */
class QWordCardsCollectRootView(context: Context) : BaseQuestionView(context) {

    /** A card set: each card's picture and its word's audio. */
    class WordCardsCollect(val words: List<String>, val audioUrls: List<String>)

    /** The cards of the question and those already in the box (by picture). */
    class DataWrapper {
        var wordCardsCollect: WordCardsCollect? = null
        private val collected = mutableListOf<String>()

        fun collectedWords(): MutableList<String> = collected

        fun isCollected(word: String): Boolean = collected.contains(word)
    }

    val mDataWrapper = DataWrapper()
    val cardBox: QWordCardsCollectCardBox
    private val cardsContainer: QWordCardsCollectCardsContainer

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_word_cards_collect, this)
        cardBox = findViewById(R.id.cardBox)
        cardsContainer = findViewById(R.id.cardsContainer)
        // the cards take no touch until they are all in
        isClickable = false
    }

    override fun onStartQuestion() {
        val rule = regulation as? BaseRegulation.RWordCardsCollect ?: return finishQuestion()
        val count = minOf(rule.cardImages.size, rule.cardAudios.size, cardsContainer.childCount)
        if (count == 0) return finishQuestion()
        mDataWrapper.wordCardsCollect = WordCardsCollect(rule.cardImages.take(count), rule.cardAudios.take(count))
        mDataWrapper.collectedWords().clear()
        cardBox.startBreath()
        cardsContainer.animeStart()
        postDelayed({
            isClickable = true
            cardsContainer.delayRemind()
        }, CARDS_IN_MS)
    }

    /** A card is in the box; the last one ends the question. */
    fun onCollectAnimationEnd() {
        val all = mDataWrapper.wordCardsCollect?.words?.size ?: 0
        XLog.d(TAG, "word cards collected ${mDataWrapper.collectedWords().size} of $all")
        if (mDataWrapper.collectedWords().size >= all) {
            cardsContainer.dismissAllRemind()
            finishQuestion()
        } else {
            cardsContainer.delayRemind()
        }
    }

    override fun onPause() {
        cardsContainer.onPause()
        cardBox.onPause()
    }

    override fun onDestroy() {
        cardsContainer.dismissAllRemind()
        MediaUtil.releasePlayer()
    }

    companion object {
        /** How long the cards take to come in. */
        const val CARDS_IN_MS = 800L
    }
}
