/*
 * Shows a full-screen dialog whose background image Glide loads from the imgUrl of the
 * serializable "can_buy_bean" argument. The close area is made visible once the load ends, whether
 * it fails, succeeds or is cleared. Tapping the image dismisses only the dialog, tapping the close
 * area finishes the whole host activity, and tapping outside cancels the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class PosterCenterStainDialog : BaseDialogFragment<BaseViewModel>() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_poster_center_stain_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    dialog?.setCanceledOnTouchOutside(true)
    initView()
    initListener()
  }

  override fun needFullScreen(): Boolean = true

  private fun initView() {
    val commonRouteDialogBean =
      arguments?.getSerializable("can_buy_bean") as CommonRouteDialogBean
    XLog.i("PosterCenterStainDialog", "vo:$commonRouteDialogBean")
    requireView().findViewById<ImageView>(R.id.bgImageView)?.visibility = View.VISIBLE
    Glide.with(requireActivity()).asBitmap().load(commonRouteDialogBean.imgUrl)
      .into(object : CustomViewTarget<ImageView, Bitmap>(requireView().findViewById(R.id.bgImageView)) {
        override fun onLoadFailed(errorDrawable: Drawable?) {
          // The close area is shown on failure too, so the user can still leave when the image
          // cannot be loaded.
          this@PosterCenterStainDialog.view?.findViewById<FrameLayout>(R.id.payCloseImageViewLayout)?.visibility = View.VISIBLE
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
          this@PosterCenterStainDialog.view?.findViewById<ImageView>(R.id.bgImageView)?.setImageBitmap(resource)
          this@PosterCenterStainDialog.view?.findViewById<FrameLayout>(R.id.payCloseImageViewLayout)?.visibility = View.VISIBLE
        }

        override fun onResourceCleared(placeholder: Drawable?) {
          this@PosterCenterStainDialog.view?.findViewById<FrameLayout>(R.id.payCloseImageViewLayout)?.visibility = View.VISIBLE
        }
      })
  }

  fun initListener() {
    //关闭dialog
    requireView().findViewById<FrameLayout>(R.id.payCloseImageViewLayout).setOnClickListenerWithoutEffect {
      // This finishes the host activity rather than just dismissing the dialog, unlike the image
      // tap below.
      requireActivity().finish()
    }
    //关闭dialog
    requireView().findViewById<ImageView>(R.id.bgImageView).setOnClickListenerWithoutEffect {
      dismiss()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object
}
