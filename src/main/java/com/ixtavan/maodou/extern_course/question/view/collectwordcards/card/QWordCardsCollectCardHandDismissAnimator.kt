/*
 * Fades a view out over 200 ms by driving its alpha from 1 to 0. Visibility is left unchanged, so
 * the view stays laid out but transparent.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.card

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

class QWordCardsCollectCardHandDismissAnimator {

    private var mView: View? = null

    private val anime: ValueAnimator = ObjectAnimator.ofFloat(1f, 0f).apply {
        duration = 200
        addUpdateListener {
            val value = animatedValue as? Float ?: return@addUpdateListener
            mView?.alpha = value
        }
    }

    fun handDismiss(view: View) {
        mView = view
        anime.start()
    }
}
