/*
 * Builds a full-screen buy popup from a CommonRouteDialogBean serialized into its arguments. It
 * loads the bean's picture with Glide, plays its voice through MediaUtil and labels its button.
 * The button routes to PayWebViewActivity with the bean's URL and the caller's from-type, and sets
 * action only when it navigated. Every path ends in dismiss, and the player started in
 * onViewCreated is released in onDestroyView, so the voice stops with the view.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide

/**
 * The test-course popup (/dialog/UnlockCourseTestDialogFragment, the home's popup type 2 on a
 * locked course): the picture, voice and button of the server's bean ("can_buy_bean"); the button
 * opens the bean's page with the add-teacher source ("arg_param_from_type") and ends the home's
 * chain of popups (action 1); closing lets the next one come.
 */
open class UnlockCourseTestDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_course_unlock, container, false)
    }

    override fun needFullScreen(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bean, or no arguments at all, falls back to an empty CommonRouteDialogBean, so
        // the checks below skip the picture, voice and navigation instead of failing.
        val bean = arguments?.getSerializable("can_buy_bean") as CommonRouteDialogBean? ?: CommonRouteDialogBean()
        // -1 stands when no from-type was passed or arguments are null, and it is forwarded to the
        // pay page as is.
        val fromType = arguments?.getInt("arg_param_from_type", -1) ?: -1
        if (!bean.bgUrl.isNullOrEmpty()) {
            Glide.with(this).load(bean.bgUrl).into(view.findViewById<ImageView>(R.id.coursePopupImg))
        }
        if (!bean.voiceUrl.isNullOrEmpty()) {
            MediaUtil.playMp3(bean.voiceUrl!!, 2)
        }
        view.findViewById<FontTextView>(R.id.coursePopupBtn).apply {
            // A null or empty button text from the server shows the local test-course label
            // instead.
            text = bean.btnText.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.unlock_course_test_btn)
            setOnClickListenerWithEffect {
                // With no buy URL the click only dismisses and leaves action as it was, the same
                // outcome as the close view.
                if (!bean.buyUrl.isNullOrEmpty()) {
                    ARouter.getInstance().build("/ui/PayWebViewActivity")
                        .withString("url", bean.buyUrl)
                        .withInt("arg_param_from_type", fromType)
                        .navigation(requireActivity())
                    action = 1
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
