/*
 * Shows a full-screen dialog that displays an image whose URL comes from the fragment arguments,
 * and records today's date as the day a poster share dialog was shown. After the view is created,
 * the date is saved first, then parseIntent reads the bean. If the URL is empty, the dialog
 * closes; otherwise Glide starts loading the image and the click handlers are wired. The close
 * button appears once the load ends in any way, and image taps go to the host-set onClickListener.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.aliyun.svideo.common.utils.DateTimeUtils
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class TransIntroShareSuccessDialog : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(
            R.layout.fragment_verifi_img_dialog,
            container,
            true
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved before the URL check, so the date is recorded even when the dialog closes at once
        // for a missing image.
        ConfigManager.instance.setHasShowPosterShareDialog(DateTimeUtils.getTodayTime())

        parseIntent()
    }

    private fun parseIntent() {
        // The cast is non-null, so missing arguments or a missing bean throw here instead of
        // reaching the empty-URL check.
        var vo = arguments?.getSerializable("can_buy_bean") as CommonRouteDialogBean
        XLog.d(TAG, "vo:" + vo)

        if(vo.imgUrl.isNullOrEmpty()){
            XLog.d(TAG, "弹窗图片为空")
            dismiss()
            return
        }

        requireView().findViewById<ImageView>(R.id.dialogImg)?.visibility = View.VISIBLE
        Glide.with(requireActivity()).asBitmap().load(vo.imgUrl)
            .into(object : CustomViewTarget<ImageView, Bitmap>(requireView().findViewById(R.id.dialogImg)){
                // All three callbacks reveal the close button, so the user can close the dialog
                // whatever the load result; only onResourceReady sets a bitmap.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    this@TransIntroShareSuccessDialog.view?.findViewById<ImageView>(R.id.closeImgBtn)?.visibility = View.VISIBLE
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Here view is the target's own ImageView, and findViewById on it matches
                    // itself by id.
                    view?.findViewById<ImageView>(R.id.dialogImg)?.setImageBitmap(resource)
                    this@TransIntroShareSuccessDialog.view?.findViewById<ImageView>(R.id.closeImgBtn)?.visibility = View.VISIBLE
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    this@TransIntroShareSuccessDialog.view?.findViewById<ImageView>(R.id.closeImgBtn)?.visibility = View.VISIBLE
                }
            })

        requireView().findViewById<ImageView>(R.id.dialogImg)?.setOnClickListener {
            XLog.d(TAG, "图片点击:" + onClickListener)
            // Taps do nothing when no listener is set.
            onClickListener?.onClick()
        }

        requireView().findViewById<View>(R.id.closeImgBtn)?.setOnClickListenerWithEffect {
            dismiss()
        }
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "TransIntroShareSuccessDialog"
    }

    interface OnClickListener {
        fun onClick()
    }

    /**
     * Read at tap time, so the host may assign it after the dialog is shown.
     */
    var onClickListener: OnClickListener? = null
}
