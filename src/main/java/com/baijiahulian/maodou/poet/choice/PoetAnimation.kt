package com.baijiahulian.maodou.poet.choice

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Plays one of the poet's animations from its downloaded resource: the Lottie JSON is read off
 * the main thread, then set on the view (cached by the poet and file) and played.
 */
suspend fun playPoetAnimation(poet: AIPoetItemData, jsonPath: String, context: Context, view: LottieAnimationView) {
    val json = withContext(Dispatchers.IO) { File(jsonPath).takeIf { it.exists() }?.readText() } ?: return
    view.setAnimationFromJson(json, poet.getAnimResId() + jsonPath)
    view.playAnimation()
}
