/*
 * Zooms the main video player in place over 900 ms while pausing and hiding the side music-video
 * player and the white container image. Before animating it saves the player's z into
 * container.currentMainVideoZ and lifts z to 100. ShowDialogueLayoutAnimatorListener reads that
 * saved value to restore z when the animation ends, so this save must come before the lift. Screen
 * rectangles of the player and background are measured and offset for the log output.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.ixtavan.ei.common.utils.XLog
import me.jessyan.autosize.utils.AutoSizeUtils

class ShowDialogueLayoutRunnable(val container : QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        //播放缩放的动画
        container.currentMainVideoZ = container.rightMainPlayer.z
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout currentMainVideoZ:${container.currentMainVideoZ}"
        )
        container.mvPlayer?.playWhenReady = false
        container.rightMvPlayer.visibility = View.INVISIBLE
        container.whiteContainerImageView.visibility = View.INVISIBLE
        val leftTopPosition = Rect()
        container.rightMainPlayer.getGlobalVisibleRect(leftTopPosition)
        val mainPosition = Rect()
        container.rightMainBgImageView.getGlobalVisibleRect(mainPosition)
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补前 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补前 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )
        // Shifts mainPosition 24dp right and 17.5dp down, converted to pixels through
        // AutoSizeUtils; the shifted values appear in the 补后 log lines.
        mainPosition.left += AutoSizeUtils.dp2px(container.context, 24f)
        mainPosition.top += AutoSizeUtils.dp2px(container.context, 17.5f)
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补后 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.debug(
            tag = "QVideoReadPoemContainerView",
            content = "showDialogueLayout 补后 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )
        // With a single value, ObjectAnimator runs from the property's current value to 0f, so any
        // existing translation slides back to zero.
        val animationTranslationX = ObjectAnimator.ofFloat(
            container.rightMainPlayer,
            "translationX",
            0f
        )
        val animationTranslationY =
            ObjectAnimator.ofFloat(
                container.rightMainPlayer,
                "translationY",
                0f
            )
        // Scale is not uniform: 1 to 2.253 horizontally and 1 to 2.240 vertically.
        val animationScaleX = ObjectAnimator.ofFloat(
            container.rightMainPlayer,
            "scaleX",
            1f,
            2.253f
        )
        val animationScaleY = ObjectAnimator.ofFloat(
            container.rightMainPlayer,
            "scaleY",
            1f,
            2.240f
        )
        val animatorSet = AnimatorSet()
        // Neither playTogether group depends on anything, so all four animators start together
        // when the set starts.
        animatorSet.playTogether(animationScaleX, animationScaleY)
        animatorSet.playTogether(animationTranslationX, animationTranslationY)
        // A duration set on the AnimatorSet overrides each child's, so all four run 900 ms.
        animatorSet.duration = 900
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.addListener(
            ShowDialogueLayoutAnimatorListener(this)
        )
        // Raised just before start so the growing player draws above its siblings for the whole
        // zoom.
        container.rightMainPlayer.z = 100f
        animatorSet.start()
    }
}
