/*
 * Answer option that shows a picture loaded by Glide. On a right answer it pulses in scale and
 * starts its tick view. On a wrong answer it shakes sideways.
 */
package com.ixtavan.maodou.extern_course.view.answerview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import androidx.core.view.animation.PathInterpolatorCompat
import com.ixtavan.commonview.question.answerview.ChoiceRightView
import com.ixtavan.maodou.extern_course.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerPictureItemView (itemView: View) : BaseAnswerItemView(itemView){
    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        val ivPicture = itemView.findViewById<ImageView>(R.id.pictureImage)
        Glide.with(itemView.context)
            .load(path)
            .into(ivPicture)
    }

    /**
     * Both animations are only started here. The method returns true right away and does not wait
     * for the scale pulse to end.
     */
    override suspend fun playRightAnim():Boolean{
        super.playRightAnim()
        playSelfRightAnim(itemView)
        val rightView = itemView.findViewById<ChoiceRightView>(R.id.choiceRightView)
        rightView.playAnim()
        return true
    }
    
    private fun playSelfRightAnim(view: View){
        val animatorSet = AnimatorSet()
        // The scale keyframes overshoot to 110%, dip to 95%, settle at 102.5% and return to 100%.
        // The four segments share the 400 ms, about 100 ms each before easing.
        val animatorX = ObjectAnimator.ofFloat(view,"scaleX",1f,1.1f,0.95f,1.025f,1f)
        animatorX.duration = 400
        val animatorY = ObjectAnimator.ofFloat(view,"scaleY",1f,1.1f,0.95f,1.025f,1f)
        animatorY.duration = 400
        // An interpolator set on the AnimatorSet is passed to both child animators, so X and Y
        // ease along the same curve.
        animatorSet.interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        animatorSet.play(animatorX).with(animatorY)
        animatorSet.start()
    }


    override fun playErrorAnim(){
        super.playErrorAnim()
        // The dp_5 dimension is resolved to whole pixels. At 10 px the shake keyframes come out as
        // 20, -40, 30, -20 and 10 px.
        val errorValue = itemView.context.resources.getDimensionPixelOffset(R.dimen.dp_5)
        // horizontal shake with decreasing amplitude
        val animatorX = ObjectAnimator.ofFloat(itemView,"translationX",2*errorValue.toFloat(),-4*errorValue.toFloat(),3*errorValue.toFloat(), -2*errorValue.toFloat(), 1*errorValue.toFloat())
        animatorX.duration = 500
        animatorX.interpolator = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f)
        animatorX.start()
    }

}
