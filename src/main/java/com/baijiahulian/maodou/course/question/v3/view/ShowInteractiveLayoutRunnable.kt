/*
 * Moves the main video player toward a point derived from the top-left background image, then
 * shrinks it, as one 900 ms-per-phase animation. Both positions come from getGlobalVisibleRect, so
 * this must run after layout, or the rects and the offsets computed from them are meaningless. It
 * keeps the player's current z in container.currentMainVideoZ before raising it to 100. Finishing
 * work is left to ShowInteractiveLayoutAnimatorListener, which is handed this runnable.
 */
package com.baijiahulian.maodou.course.question.v3.view

import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R

import me.jessyan.autosize.utils.AutoSizeUtils

class ShowInteractiveLayoutRunnable(val container: QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        // Captured before z is set to 100 below, so the value stored is the one the player had
        // before the animation.
        container.currentMainVideoZ = container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).z
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout currentMainVideoZ:${container.currentMainVideoZ}"
        )
        // Both rects are in the same screen coordinates, so their difference is the distance the
        // player has to travel, usable directly as a translation.
        val mainPosition = Rect()
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).getGlobalVisibleRect(mainPosition)

        //主视频flyTop
        val leftTopPosition = Rect()
        container.findViewById<ImageView>(R.id.leftTopBgImageView).getGlobalVisibleRect(leftTopPosition)

        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补前 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补前 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )

        //补偿左上角偏移
        leftTopPosition.left += AutoSizeUtils.dp2px(container.context, 11.5f)
        // The compensation is given in dp and converted through AutoSizeUtils, so the target point
        // keeps its place across screen densities.
        leftTopPosition.top += AutoSizeUtils.dp2px(container.context, 12.5f)
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补后 leftTopPosition.left:${leftTopPosition.left}  leftTopPosition.top:${leftTopPosition.top}"
        )
        XLog.instance.debug(
            "QVideoReadPoemContainerView",
            "showInteractiveLayout 补后 mainPosition.left:${mainPosition.left}  mainPosition.top:${mainPosition.top}"
        )

        // The target is the adjusted left minus the player's left minus a fixed 101.5 dp. Example:
        // adjusted left 120 px, player left 600 px and 101.5 dp = 203 px gives a translationX of
        // 120 − 600 − 203 = −683 px.
        val translationXAnimator = ObjectAnimator.ofFloat(
            container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer),
            "translationX",
            leftTopPosition.left.toFloat() - mainPosition.left - AutoSizeUtils.dp2px(container.context, 101.5f)
        )

        // Same pattern for Y with a fixed 80 dp. Example: adjusted top 100 px, player top 300 px
        // and 80 dp = 160 px gives 100 − 300 − 160 = −360 px.
        val translationYAnimator = ObjectAnimator.ofFloat(
            container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer),
            "translationY",
            leftTopPosition.top.toFloat() - mainPosition.top - AutoSizeUtils.dp2px(container.context, 80f)
        )

        //缩放
        val scaleXAnimator =
            ObjectAnimator.ofFloat(
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer),
                "scaleX",
                1f,
                0.443f
            )
        // The X and Y factors differ slightly, so the player's aspect ratio changes a little as it
        // shrinks.
        val scaleYAnimator =
            ObjectAnimator.ofFloat(
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer),
                "scaleY",
                1f,
                0.456f
            )

        val animatorSet = AnimatorSet()

        val scaleSet = AnimatorSet()
        val translateSet = AnimatorSet()

        scaleSet.playTogether(scaleXAnimator, scaleYAnimator)
        translateSet.playTogether(translationXAnimator, translationYAnimator)
        // The move plays to completion first, and only then does the shrink start.
        animatorSet.play(translateSet).before(scaleSet)

        // AnimatorSet applies this duration to each child animation, so the move and the shrink
        // take 900 ms each, about 1.8 s in total.
        animatorSet.duration = 900L
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.addListener(ShowInteractiveLayoutAnimatorListener(this))
        // The cover is shown before the move. StartPlayMvVideoFrameListener hides it again one
        // second after the mv's first rendered frame.
        container.findViewById<ImageView>(R.id.mvCover).visibility = View.VISIBLE
        // Raised only after the rects and the old z have been read, so it draws above its siblings
        // during the move.
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).z = 100f

        animatorSet.start()
    }
}
