package com.baijiahulian.maodou.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R

/**
 * The mini-program popup (/dialog/ImgDialogFragment, the home's popup type 3 on a locked course):
 * the server's picture ("course_buy_bg_url"), voice ("course_buy_voice_url") and button
 * ("course_buy_btn"); the button opens the WeChat link ("course_buy_wechatscheme") and ends the
 * home's chain of popups (action 1); closing lets the next one come. Shown as the unlock popup is.
 */
class ImgDialogFragment : UnlockCourseDialogFragment() {

    override val btnTextRes: Int = R.string.img_dialog_btn

    override fun onBtnClick(): Boolean {
        val scheme = arguments?.getString("course_buy_wechatscheme") ?: ""
        if (scheme.isEmpty()) return false
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme)))
            true
        } catch (e: ActivityNotFoundException) {
            XLog.d("ImgDialogFragment", "no app for $scheme")
            false
        }
    }
}
