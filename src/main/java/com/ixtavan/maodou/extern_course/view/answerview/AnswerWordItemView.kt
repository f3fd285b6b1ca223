/*
 * Answer option that shows a word as text. It picks the text size and alignment from the word's
 * length and turns bar characters into line breaks. One refresh overload takes a pixel size from
 * the caller, and the other picks one of three dimension resources. On a right answer the text
 * block and its bottom background pulse in scale while the tick view animates. On a wrong answer
 * the whole item shakes sideways.
 */
package com.ixtavan.maodou.extern_course.view.answerview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.commonview.question.answerview.ChoiceRightView
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.maodou.extern_course.R
import com.baijiahulian.maodou.widget.FontTextView
import java.io.File

class AnswerWordItemView(itemView: View) : BaseAnswerItemView(itemView) {

    /**
     * Here the caller's tvSize in pixels applies at every length, so the length branches differ
     * only in gravity.
     */
    override fun refresh(word: String?, path: File?, tvSize: Int) {
        super.refresh(word, path, tvSize)
        val tvWordSelection = itemView.findViewById<FontTextView>(R.id.wordSelectionText)
        // Words of one to three characters are centered. Longer words are left-aligned and
        // vertically centered, and so is a null word, because a null length falls to else.
        when (word?.length) {
            1, 2, 3 -> {
                tvWordSelection.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize.toFloat())
                tvWordSelection.gravity = Gravity.CENTER
            }
            4, 5 -> {
                tvWordSelection.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize.toFloat())
                tvWordSelection.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
            else -> {
                tvWordSelection.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize.toFloat())
                tvWordSelection.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
        }
        // Both the ASCII bar and the full-width stroke character start a new line, so "ab|cd"
        // shows as two lines.
        tvWordSelection.text = word?.replace("|","\n")?.replace("丨","\n")
    }

    /**
     * Without a size argument, text shrinks with length: dp_27 for up to three characters, dp_21
     * for four or five, and dp_17 for longer or null words. These sizes are read through
     * AppConfig's context rather than the item's own.
     */
    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        val tvWordSelection = itemView.findViewById<FontTextView>(R.id.wordSelectionText)
        when (word?.length) {
            1, 2, 3 -> {
                tvWordSelection.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.instance.context.resources.getDimensionPixelSize(R.dimen.dp_27).toFloat())
                tvWordSelection.gravity = Gravity.CENTER
            }
            4, 5 -> {
                tvWordSelection.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.instance.context.resources.getDimensionPixelSize(R.dimen.dp_21).toFloat())
                tvWordSelection.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
            else -> {
                tvWordSelection.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConfig.instance.context.resources.getDimensionPixelSize(R.dimen.dp_17).toFloat())
                tvWordSelection.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
        }
        tvWordSelection.text = word?.replace("|","\n")?.replace("丨","\n")
    }

    /**
     * The text block and the bottom background are scaled separately but with identical keyframes,
     * so they pulse as one. The method returns true without waiting for the animations to end.
     */
    override suspend fun playRightAnim():Boolean{
        super.playRightAnim()
        val rightView = itemView.findViewById<ChoiceRightView>(R.id.choiceRightView)
        val tvLayout = itemView.findViewById<View>(R.id.wordSelectionTvLayout)
        val bottomBg = itemView.findViewById<View>(R.id.optionBottomBg)
        playSelfRightAnim(tvLayout)
        playSelfRightAnim(bottomBg)
        rightView.playAnim()
        return true
    }

    /**
     * The keyframes match the picture item's, but each animator here gets its own interpolator
     * instead of one set on the AnimatorSet.
     */
    private fun playSelfRightAnim(view: View){
        val animatorSet = AnimatorSet()
        val animatorX = ObjectAnimator.ofFloat(view,"scaleX",1f,1.1f,0.95f,1.025f,1f)
        animatorX.duration = 400
        animatorX.interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        val animatorY = ObjectAnimator.ofFloat(view,"scaleY",1f,1.1f,0.95f,1.025f,1f)
        animatorY.duration = 400
        animatorY.interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        animatorSet.play(animatorX).with(animatorY)
        animatorSet.start()
    }

    override fun playErrorAnim(){
        super.playErrorAnim()
        // Each shake offset is a multiple of dp_5 in pixels. At 10 px the item moves through 20,
        // -40, 30, -20 and 10 px over 500 ms.
        val errorValue = itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_5)
        // horizontal shake with decreasing amplitude
        val animatorX = ObjectAnimator.ofFloat(itemView,"translationX",2*errorValue.toFloat(),-4*errorValue.toFloat(),3*errorValue.toFloat(), -2*errorValue.toFloat(), 1*errorValue.toFloat())
        animatorX.duration = 500
        animatorX.interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        animatorX.start()
    }

    companion object {
    }

}
