/*
 * Shows a retention dialog when a payment is abandoned. onCreateView strips the window title and
 * padding and makes it full width, then onViewCreated wires the clicks, fills the background and
 * logs a popup event, recording when it appeared. The background is either a built-in drawable,
 * when the "isXiwo" argument is true, or comes from the "payBeg" entry of ConfigManager's pay-pop
 * map, whose image Glide loads and whose audio MediaUtil plays. Clicks on the close layout and on
 * the background image go to the OnSelectListener given through setBtnOnClickListener, and the
 * player is released in onDestroy.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.ixtavan.ei.VolcReportConstants
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.config.PayPopBean
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.channel.reader.helper.ChannelReader

import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * Description：支付挽留弹框
 */

class PayCancelDialogFragment : BaseDialogFragment<BaseViewModel>(), CancelAdapt {

    companion object

    /**
     * Set through setBtnOnClickListener and read only when a click happens; while it is null, a
     * close click only sends its report and a buy click does nothing.
     */
    private var onSelectListener: OnSelectListener? = null
    /**
     * Millisecond timestamp taken at the end of onViewCreated; the close handler subtracts it to
     * report how long the dialog stayed open.
     */
    private var time: Long = 0L
    private var isXiwo: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature is requested here, before the layout is inflated and attached as the
        // dialog's content.
        dialog!!.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.run {
                //去掉系统对话框默认的padding
                decorView?.setPadding(0, 0, 0, 0)

                // The attributes are edited and then assigned back on the next statement so the
                // window applies the new width, height and gravity.
                val layoutParams = attributes
                layoutParams?.run {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.CENTER
                }

                attributes = layoutParams
                setBackgroundDrawable(ColorDrawable())
            }
        }

        return inflater.inflate(R.layout.fragment_pay_cancel_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the background set in onCreateView with a transparent one, so only the inflated
        // layout is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog?.setCanceledOnTouchOutside(true) //点击空白处取消dialog
        initListener()
        initView()
        // The popup event is reported before the shown time is stored, so the interval reported on
        // close starts after this call.
        VolcReportConstants.report("Pop_up_pay_retention_window")
        time = System.currentTimeMillis()
    }

    private fun initView() {
        // Falls back to false when there are no arguments or the key is absent.
        isXiwo = arguments?.getBoolean("isXiwo", false) ?: false
        // Runs whatever the argument says, because xiwoUI checks the install channel itself rather
        // than isXiwo.
        xiwoUI()
        if (isXiwo) {
            requireView().findViewById<ImageView>(R.id.bgImageView)
                .setImageResource(R.drawable.pay_beg_bg_maodou_love_poem_xiwo)
        } else {
            //判断payPopMap 是否包含 payBeg
            if (ConfigManager.instance.getPayPopMap().containsKey("payBeg")) {
                // The key is present, but the stored value may still be null, which is why every
                // later access uses a safe call.
                val bean: PayPopBean? = ConfigManager.instance.getPayPopMap()["payBeg"]
                XLog.instance.debug("PayCancelDialogFragment", "bean:" + bean)

                if (TextUtils.isEmpty(bean?.imageUrl)) {
                    XLog.instance.debug("PayCancelDialogFragment", "bean?.imageUrl 为空")
                } else {

                    // Binding the request to this fragment lets Glide drop it when the fragment
                    // goes away.
                    Glide.with(this)
                        .asBitmap()
                        .load(bean?.imageUrl)
                        .into(object : CustomViewTarget<ImageView, Bitmap>(requireView().findViewById<ImageView>(R.id.bgImageView)) {
                            // On failure the image view keeps whatever the layout gave it.
                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val w = resource.width
                                val h = resource.height
                                XLog.instance.debug(
                                    "PayCancelDialogFragment",
                                    "w : $w  h $h"
                                )
                                requireView().findViewById<ImageView>(R.id.bgImageView)
                                    .setImageBitmap(resource)

                                val params = requireView().findViewById<ImageView>(R.id.bgImageView).layoutParams
                                // Scales the height to the screen width while keeping the image's
                                // aspect ratio: with a width of 1080 and a 750×1334 image,
                                // 1080*1334/750 gives 1920 after integer division.
                                params.height = ScreenUtils.getScreenSize(requireContext())[0] * h / w
                                requireView().findViewById<ImageView>(R.id.bgImageView).layoutParams = params
                            }

                            override fun onResourceCleared(placeholder: Drawable?) {
                            }


                        })
                }
                if (TextUtils.isEmpty(bean?.audio)) {
                    XLog.instance.debug("PayCancelDialogFragment", "bean?.audio 为空")
                } else {
                    // This audio is stopped by releasePlayer in onDestroy.
                    MediaUtil.playMp3(bean?.audio!!, 2)
                }
            } else {
                XLog.instance.debug("PayCancelDialogFragment", "ConfigManager payPopMap 不包含 payBeg ")
            }
        }
    }

    fun xiwoUI() {
        // Only in this channel, the close layout becomes an 80dp square pinned to the parent's
        // top-right corner with 15dp margins, replacing its layout params.
        if (ChannelReader.getChannel(MainApplication.instance) == "xiwo") {
            val params = ConstraintLayout.LayoutParams(
                AutoSizeUtils.dp2px(requireContext(), 80f),
                AutoSizeUtils.dp2px(requireContext(), 80f)
            )
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            params.topMargin = AutoSizeUtils.dp2px(requireContext(), 15f)
            params.rightMargin = AutoSizeUtils.dp2px(requireContext(), 15f)
            requireView().findViewById<FrameLayout>(R.id.payCloseImageViewLayout).layoutParams =
                params
        }
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    fun initListener() {
        //关闭按钮
        requireView().findViewById<FrameLayout>(R.id.payCloseImageViewLayout)
            .setOnClickListenerWithoutEffect {
                // The dialog does not dismiss itself here; the listener is given the dialog and
                // decides. The report then sends the open time in milliseconds and a fixed
                // entrance label.
                onSelectListener?.cancel(this)
                val time_interval = System.currentTimeMillis() - time
                var map = HashMap<String,String>()
                map.put("time_interval",time_interval.toString())
                map.put(
                    "entrance_mode",
                    "支付挽留弹窗"
                )
                ReportConstants.report(
                    "Close_pop_up_window",
                    ReportConstants.createJSONObject(map)
                )

            }
        //立即开通
        requireView().findViewById<ImageView>(R.id.bgImageView).setOnClickListenerWithoutEffect {
            // Unlike the close click, this sends no report.
            onSelectListener?.buyAtNow(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        XLog.instance.debug("PayCancelDialogFragment", "onResume is called")
        // Runs on every resume, forcing the close icon to 41dp square whatever size the layout
        // gave it.
        val imageViewLayoutParams =
            requireView().findViewById<ImageView>(R.id.payCloseImageView).layoutParams
        imageViewLayoutParams.width = AutoSizeUtils.dp2px(requireActivity(), 41f)
        imageViewLayoutParams.height = AutoSizeUtils.dp2px(requireActivity(), 41f)
        requireView().findViewById<ImageView>(R.id.payCloseImageView).layoutParams =
            imageViewLayoutParams

    }

    fun setBtnOnClickListener(onSelectListener: OnSelectListener) {
        this.onSelectListener = onSelectListener
    }

    interface OnSelectListener {
        fun buyAtNow(dialog: DialogFragment)
        fun cancel(dialog: DialogFragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to onDestroy rather than onDestroyView, so the audio started in initView keeps
        // playing until the fragment itself is destroyed.
        MediaUtil.releasePlayer()
    }
}
