package com.baijiahulian.maodou.spine

import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * A screen that can play Spine animations (libGDX): playSpineAnimation renders the atlas,
 * skeleton and animations named in names and tells callback when they start and finish. Where
 * libGDX has no backend (Gdx.app unset) the renderer reports the animation finished at once.
 */
abstract class BaseSpineActivity<VM : BaseViewModel> : BaseMvvmActivity<VM>() {

    private var renderer: SpineAnimationRenderer? = null

    fun playSpineAnimation(names: List<String>, callback: SpineAnimationRenderer.AnimationCallback) {
        renderer?.dispose()
        renderer = SpineAnimationRenderer(names).apply {
            setCallback(callback)
            create()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        renderer?.dispose()
        renderer = null
    }
}
