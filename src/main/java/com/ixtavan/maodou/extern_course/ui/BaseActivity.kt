package com.ixtavan.maodou.extern_course.ui

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the course screens: full-screen pages that lay out under the status bar.
 */
open class BaseActivity : AppCompatActivity() {

    protected val TAG: String = javaClass.simpleName

    /**
     * Lets the page draw under a transparent status bar; with darkText the bar's icons are dark,
     * for light pages.
     */
    fun setStatusBarTransparent(window: Window, darkText: Boolean) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (darkText) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }
}
