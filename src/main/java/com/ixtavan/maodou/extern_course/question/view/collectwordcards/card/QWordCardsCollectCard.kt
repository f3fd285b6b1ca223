/*
 * A tappable word card that shows an image and, on release, plays the word's audio and then flies
 * into a collect box, recording its image URL as collected. bindData supplies the URLs and target
 * box before interaction. startInAnimator plays an entrance animation and then a looping breath
 * animation. Touch handling relies on the view tree: the parent is used as the cards container and
 * the grandparent as the root view. CollectCardEvent is posted with true on press and with false
 * on cancel or after collection.
 */
package com.ixtavan.maodou.extern_course.question.view.collectwordcards.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.CollectCardEvent
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.QWordCardsCollectCardsContainer
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.QWordCardsCollectRootView
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.box.QWordCardsCollectCardBox
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus

class QWordCardsCollectCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val breathAnimator = WordCardsCollectCardInAnimator()
    private val inAnimator = QWordCardsCollectCardTouchAnimator()
    private val throwAnimator = WordCardsCollectCardThrowAnimator()
    private val image: AppCompatImageView
    /**
     * Null until bindData runs; showThrowAnime does nothing while it is null.
     */
    private var cardBox: QWordCardsCollectCardBox? = null
    private var shown = false
    /**
     * Also the value added to the root view's collected words once the card is thrown into the
     * box.
     */
    private var imageUrl: String = ""
    private var audioUrl: String = ""
    private val clickAnimator = QWordCardsCollectCardBreathAnimator()

    private val remindLottieAnimationView: LottieAnimationView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_word_cards_collect_card_view, this)
        image = findViewById(R.id.image)
        remindLottieAnimationView = findViewById(R.id.remind_lottie_animation_view)

        clipToPadding = false
        clipChildren = false
    }

    /**
     * A hidden card is made INVISIBLE rather than GONE, so it keeps its place in the container's
     * layout.
     */
    fun bindData(imgUrl: String, audioUrl: String, hidden: Boolean, cardBox: QWordCardsCollectCardBox) {
        this.imageUrl = imgUrl
        this.audioUrl = audioUrl
        Glide.with(context).load(imageUrl).into(image)
        this.cardBox = cardBox
        visibility = if (hidden) View.INVISIBLE else View.VISIBLE
    }

    fun startInAnimator() {
        // The breath loop starts only in the entrance callback, so it never overlaps the entrance
        // animation.
        breathAnimator.showBreathAnime(this) {
            this.shown = true
            clickAnimator.startBreathAnime(this)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                XLog.debug("TAG","this.getWordCardsCollectRootView()!!.isClickable ${getWordCardsCollectRootView()!!.isClickable}")
                // Returning false here means Android sends no further events of this gesture to
                // the card, so the UP and CANCEL branches only run after an accepted press. The
                // root view is dereferenced with !!, so the card must sit exactly two levels below
                // a QWordCardsCollectRootView.
                if (getWordCardsCollectRootView()!!.isClickable) {
                    EventBus.getDefault().post(CollectCardEvent(true))
                    playClickAudio()
                    clickAnimator.stopBreathAnime()
                    inAnimator.showDownAnime(this)
                    getCardsContainer()?.delayRemind()
                    return true
                }
                return false
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                // A cancelled press only restores the card and its breath loop; no audio is played
                // and nothing is collected.
                inAnimator.showUpAnime(this) {
                    clickAnimator.startBreathAnime(this)
                }
                EventBus.getDefault().post(CollectCardEvent(false))
                getCardsContainer()?.onPause()
                getCardsContainer()?.delayRemind()
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Play the word audio, then throw the card into the box once it ends or fails
                inAnimator.showUpAnime(this) {
                    MediaUtil.playMp3(audioUrl, 0)
                    // The listeners are set on the player returned after playMp3, so the throw
                    // follows the end or failure of this word's audio.
                    MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                        XLog.debug("TAG","setOnCompletionListener")
                        showThrowAnime()
                    }
                    MediaUtil.getMediaPlayer()?.setOnErrorListener { _, _, _ ->
                        XLog.debug("TAG","setOnErrorListener")
                        showThrowAnime()
                        true
                    }

                }

                // These run right away on release, without waiting for the up animation or the
                // audio.
                getCardsContainer()?.onPause()
                getCardsContainer()?.delayRemind()

                return true
            }
        }

        // Other actions, such as moves, go to the FrameLayout default handling.
        return super.onTouchEvent(event)
    }

    private fun showThrowAnime() {
        val box = cardBox ?: return
        throwAnimator.showThrowAnime(this, box) {
            playCollectAudio()
            EventBus.getDefault().post(CollectCardEvent(false))
            box.startCollectAnime()
            // The safe calls skip recording when the root view or its data wrapper is missing.
            getWordCardsCollectRootView()?.mDataWrapper?.collectedWords()?.add(imageUrl)
        }
    }

    private fun getWordCardsCollectRootView() = parent.parent as? QWordCardsCollectRootView

    private fun getCardsContainer() = parent as? QWordCardsCollectCardsContainer

    private fun playCollectAudio() {
        MediaUtil.playMp3("voice/question/word_cards_collect/word_cards_collect_card_collect.mp3", 1)
    }

    private fun playClickAudio() {
        MediaUtil.playMp3("voice/question/word_cards_collect/word_cards_collect_card_click.mp3", 1)
    }

    fun showRemindAnime() {
        remindLottieAnimationView.visibility = View.VISIBLE
        remindLottieAnimationView.playAnimation()
        // A new hand animator is created on every call, so no animator state carries over between
        // reminders.
        QWordCardsCollectCardHandShowAnimator().showHandAnime(remindLottieAnimationView)
    }

    fun dismissRemindAnime() {
        // GONE removes the hint from layout as well, unlike the INVISIBLE used for hidden cards.
        remindLottieAnimationView.visibility = View.GONE
        remindLottieAnimationView.cancelAnimation()
        QWordCardsCollectCardHandDismissAnimator().handDismiss(remindLottieAnimationView)
    }
}
