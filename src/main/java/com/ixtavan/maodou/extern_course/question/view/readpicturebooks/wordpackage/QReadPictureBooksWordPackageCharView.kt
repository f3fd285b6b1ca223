/*
 * A card view showing one Chinese character, its phonetic symbols and two descriptions, along with
 * a voice Lottie animation. The animation starts only when the view is both visible and attached
 * to a window. That condition is checked each time visibility is set to VISIBLE and each time the
 * view attaches. Hiding, detaching or calling stopAnime stops it.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.wordpackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView

class QReadPictureBooksWordPackageCharView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    private val phoneticSymbols: AppCompatTextView
    private val word: AppCompatTextView
    private val firstDesc: AppCompatTextView
    private val secondDesc: AppCompatTextView
    private val voiceStemLottieView: CommonVoiceLottieView

    /**
     * The layout is inflated into this view first so that the findViewById lookups below can find
     * its children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_read_picture_books_word_package_char, this)
        phoneticSymbols = findViewById(R.id.phonetic_symbols)
        word = findViewById(R.id.word)
        firstDesc = findViewById(R.id.first_desc)
        secondDesc = findViewById(R.id.second_desc)
        voiceStemLottieView = findViewById(R.id.voice_stem_lottie_view)
    }

    fun bindData(character: ChineseCharacter) {
        phoneticSymbols.text = character.phoneticSymbols
        word.text = character.word
        firstDesc.text = character.firstDesc
        secondDesc.text = character.secondDesc
    }

    override fun setVisibility(visibility: Int) {
        // super runs first so that this.visibility already holds the new value when
        // checkAndShowLottieAnime reads it.
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            checkAndShowLottieAnime()
        } else {
            voiceStemLottieView.stopAnime()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The view counts as attached by now, so the animation starts here if it was made visible
        // while detached.
        checkAndShowLottieAnime()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        voiceStemLottieView.stopAnime()
    }

    private fun checkAndShowLottieAnime() {
        // Both conditions are needed: setting VISIBLE while detached does nothing, and so does
        // attaching while hidden.
        if (this.visibility == View.VISIBLE && isAttachedToWindow) {
            voiceStemLottieView.showLottieAnime(1)
            voiceStemLottieView.playLottieAnime(null)
        }
    }

    fun stopAnime(){
        voiceStemLottieView.stopAnime()
    }

}
