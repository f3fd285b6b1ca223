/*
 * Shows a full-screen prompt asking the user to add a teacher, with the URL passed through the
 * fragment arguments by newInstance. Tapping the background records action 2, reports a click
 * event and dismisses. If the URL is not blank, it then opens the URL through WxShareLauncher,
 * first reporting a QR-code event when no WeChat API is held or WeChat is not installed. Tapping
 * the close area records action 1 and dismisses.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.wxapi.WxShareLauncher

/**
 * The private constructor forces callers through newInstance, so the URL lives in the arguments
 * bundle, which the framework restores when the fragment is recreated.
 */
class BegForAddTeacherDialogFragment private constructor() :
    BaseDialogFragment<BaseViewModel>() {

    companion object {
        fun newInstance(addteacherUrl: String): BegForAddTeacherDialogFragment {
            val fragment = BegForAddTeacherDialogFragment()
            val bundle = Bundle()
            bundle.putString("url", addteacherUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_beg_for_add_teacher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun needFullScreen() = true

    private fun initView(view: View) {
        val url = arguments?.getString("url")
        val bgImageView = view.findViewById<ImageView>(R.id.bgImageView)
        bgImageView.setOnClickListenerWithEffect {
            action = 2
            EventReporter.report("guide_click_pop_up_window_add_friends")
            dismiss()
            // activity is read after dismiss(), and the let skips opening the URL when the
            // fragment has no host.
            activity?.let { act ->
                if (url.isNullOrBlank().not()) {
                    // With WeChat installed, takeIf yields null and nothing is reported, so the
                    // QR-code event fires only when the API is missing or reports WeChat absent.
                    // The URL is opened in every case.
                    if (WeChatApiHolder.api != null) {
                        WeChatApiHolder.api!!.takeIf { !it.isWXAppInstalled }?.apply {
                            EventReporter.report("guide_pop_up_window_QR_code")
                        }
                    } else {
                        EventReporter.report("guide_pop_up_window_QR_code")
                    }
                    WxShareLauncher.openUrl(url, act)
                }
            }
        }
        val closeImage = view.findViewById<View>(R.id.closeImageLayout)
        closeImage.setOnClickListenerWithEffect {
            action = 1
            dismiss()
        }
    }

}
