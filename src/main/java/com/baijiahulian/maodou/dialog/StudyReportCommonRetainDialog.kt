/*
 * Shows a full-screen image dialog described by a CommonRouteDialogBean from its arguments and may
 * play the bean's voice clip. onViewCreated wires the click handlers first and then loads the
 * image and starts the audio. onPause releases the player, so playback stops once the dialog
 * leaves the foreground. Closing also finishes the hosting activity, while tapping the image only
 * dismisses the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.NetWorkUtil
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide

class StudyReportCommonRetainDialog : BaseDialogFragment<BaseViewModel>() {

    companion object {}

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? =
            inflater.inflate(R.layout.fragment_verifi_img_dialog, container, true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        parseIntent()
    }

    private fun parseIntent() {
        // The arguments must hold the bean under can_buy_bean, and the cast is non-null, so a
        // missing entry throws here.
        val bean = arguments?.getSerializable("can_buy_bean") as CommonRouteDialogBean
        requireView().findViewById<ImageView>(R.id.dialogImg).visibility = View.VISIBLE
        Glide.with(this).load(bean.imgUrl).into(requireView().findViewById<ImageView>(R.id.dialogImg))
        val url = bean.voiceUrl
        // Audio plays only when there is a network connection and a non-empty voice URL; otherwise
        // the image is shown silently.
        if (NetWorkUtil.isConnected() && !url.isNullOrEmpty()) {
            MediaUtil.playMp3(url, 2)
        }
    }

    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.closeImgBtn)
                .setOnClickListenerWithEffect {
                    // The dialog is dismissed before its activity is finished, so the dialog goes
                    // away along with the screen it covers.
                    dismiss()
                    requireActivity().finish()
                }
        requireView().findViewById<ImageView>(R.id.dialogImg)
                .setOnClickListenerWithEffect {
                    dismiss()
                }
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
