/*
 * Shows one word card: an image with rounded corners, the word's characters in a child layout, and
 * a voice Lottie animation. bindData loads the content. The animation runs only while the view is
 * both visible and attached to a window. setVisibility, onAttachedToWindow and
 * onDetachedFromWindow each either restart playback through the same check or stop it.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.wordpackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.utils.FillSpaceTransformation
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.growingio.android.sdk.autoburry.VdsAgent

class QReadPictureBooksWordPackageWordView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val imageView: AppCompatImageView
    private val wordsLayout: QReadPictureBooksWordPackageWordCharLayout
    private val voiceStemLottieView: CommonVoiceLottieView

    init {
        // Inflates with this view as the parent, so the layout's children sit directly inside this
        // FrameLayout.
        val v = LayoutInflater.from(context).inflate(R.layout.layout_question_read_picture_books_word_package_word, this)
        imageView = v.findViewById(R.id.image)
        wordsLayout = v.findViewById(R.id.words)
        voiceStemLottieView = v.findViewById(R.id.voice_stem_lottie_view)
    }

    fun bindData(words: Word) {
        // The corner radius comes from the dp_8 dimension, converted to pixels.
        val cornerTransform = FillSpaceTransformation(context, dimenPx(R.dimen.dp_8).toFloat())
        cornerTransform.setSquareCorners(true, true, true, true)
        val options = RequestOptions()
                .transform(cornerTransform)
        Glide.with(context)
                .load(words.imageUrl)
                .apply(options)
                .into(imageView)

        wordsLayout.bindData(words)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        VdsAgent.onSetViewVisibility(this, visibility)
        if (visibility == View.VISIBLE) {
            checkAndShowLottieAnime()
        } else {
            // Any non-visible value, INVISIBLE or GONE, stops playback.
            voiceStemLottieView.stopAnime()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Covers a view made visible before it was attached, when the check in setVisibility could
        // not pass yet.
        checkAndShowLottieAnime()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        voiceStemLottieView.stopAnime()
    }

    private fun checkAndShowLottieAnime() {
        if (visibility == View.VISIBLE && isAttachedToWindow) {
            //可见 并且 attach后再播放
            voiceStemLottieView.playAnime(1)
            voiceStemLottieView.setAnimatorListener(null)
        }
    }

    /**
     * Stops playback without changing visibility, so a later setVisibility(VISIBLE) or reattach
     * starts it again.
     */
    fun stopAnime() {
        voiceStemLottieView.stopAnime()
    }
}
