/*
 * Makes a LottieAnimationView visible if it is hidden, points it at a JSON animation and the image
 * folder that animation uses, and plays it in an endless loop.
 */
package com.baijiahulian.maodou.utils

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog

/**
 *  Description:
 *      播放lottie动画的工具
 */
object LottiePlayUtils {

    /**
     * 循环播放lottie动画
     * @param view 播放的view
     * @param assetName 播放的json动画
     * @param imageAssetsFolderName 播放的json动画所依赖的图片文件夹
     */
    fun playLottieAnim(view: LottieAnimationView, assetName: String, imageAssetsFolderName: String, TAG: String = "LottiePlayUtils") {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        // TAG only labels these log lines; it defaults to the object's name.
        XLog.debug(TAG, "playLottieAnim assetName : $assetName")
        XLog.debug(TAG, "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")

        view.imageAssetsFolder = imageAssetsFolderName
        // A repeat count of -1 makes the animation loop with no end.
        view.repeatCount = -1
        view.setAnimation(assetName)
        // Playback goes through the shared extension, with the same view passed as the argument.
        view.playAnimOnViewWithoutSystemScaleValue(view = view)
    }
}
