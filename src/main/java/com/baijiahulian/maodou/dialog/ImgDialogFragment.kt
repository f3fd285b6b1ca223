package com.baijiahulian.maodou.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide

/**
 * The mini-program popup (/dialog/ImgDialogFragment, the home's popup type 3 on a locked course):
 * the server's picture ("course_buy_bg_url"), voice ("course_buy_voice_url") and button
 * ("course_buy_btn"); the button opens the WeChat link ("course_buy_wechatscheme") and ends the
 * home's chain of popups (action 1); closing lets the next one come.
 */
class ImgDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_course_unlock, container, false)
    }

    override fun needFullScreen(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bgUrl = arguments?.getString("course_buy_bg_url") ?: ""
        val voiceUrl = arguments?.getString("course_buy_voice_url") ?: ""
        val btnText = arguments?.getString("course_buy_btn") ?: ""
        val scheme = arguments?.getString("course_buy_wechatscheme") ?: ""
        if (bgUrl.isNotEmpty()) {
            Glide.with(this).load(bgUrl).into(view.findViewById<ImageView>(R.id.coursePopupImg))
        }
        if (voiceUrl.isNotEmpty()) {
            MediaUtil.playMp3(voiceUrl, 2)
        }
        view.findViewById<FontTextView>(R.id.coursePopupBtn).apply {
            text = btnText.ifEmpty { getString(R.string.img_dialog_btn) }
            setOnClickListenerWithEffect {
                if (scheme.isNotEmpty()) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme)))
                        action = 1
                    } catch (e: ActivityNotFoundException) {
                        XLog.d("ImgDialogFragment", "no app for $scheme")
                    }
                }
                dismiss()
            }
        }
        view.findViewById<ImageView>(R.id.coursePopupClose).setOnClickListenerWithEffect {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MediaUtil.releasePlayer()
    }
}
