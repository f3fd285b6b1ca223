/*
 * Shows a full-screen payment retention popup that reports its display, fills its background
 * image, plays audio, and passes close and continue-purchase taps to a registered
 * OnSelectListener. onViewCreated attaches the click handlers and then calls initView, which picks
 * the background. The background is a fixed drawable, a variant when the "isXiwo" argument is
 * true, or an image from the "payBack" config entry that is scaled to the screen width. Audio
 * comes from the same config entry or falls back to a bundled mp3, and onDestroy releases the
 * player. The time recorded at setup is used to report how long the popup stayed open before it
 * was closed.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.ixtavan.ei.VolcReportConstants
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.channel.helper.util.ChannelUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.growingio.android.sdk.collection.GrowingIO
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 支付挽留弹窗
 */
class PayStayDetailDialogFragment : BaseDialogFragment<BaseViewModel>(), CancelAdapt {
    /**
     * Stays null until setBtnOnClickListener is called. Both handlers use safe calls, so a tap
     * before that only reports or tracks.
     */
    private var onSelectListener: OnSelectListener? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_pay_cancel_dialog, container, false)
    }

    /**
     * Epoch milliseconds taken at the end of onViewCreated. It stays 0 before then.
     */
    private var time = 0L
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap outside dismisses the dialog without calling onSelectListener or reporting
        // Close_pop_up_window.
        dialog?.setCanceledOnTouchOutside(true)
        // Handlers are attached before initView so they exist even while the remote image is still
        // loading.
        initListener()
        initView()

        GrowingIO.getInstance().track("give_up_buying_popup")
        GrowingIO.getInstance().track("Pop_up_payment_page_retention_window")
        VolcReportConstants.report("Pop_up_payment_page_retention_window")

        time = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player used by the playMp3 calls in initView, so audio does not outlive the
        // fragment.
        MediaUtil.releasePlayer()
    }

    /**
     * Read from the fragment arguments. It is false when the arguments or the key are missing.
     */
    private var isXiwo: Boolean = false
    private fun initView() {


        // The default image is set first, so it stays visible when the config has no image URL or
        // the Glide load fails.
        requireView().findViewById<ImageView>(R.id.bgImageView)
            .setImageResource(R.drawable.pay_stay_detail_bg_maodou_love_poem)

        // Checks the build channel, which is separate from the isXiwo argument read below.
        xiwoUI()//对特定渠道的 关闭按钮 有特殊处理


        isXiwo = arguments?.getBoolean("isXiwo") ?: false

        // This branch sets only the variant image and starts no audio.
        if (isXiwo) {
            requireView().findViewById<ImageView>(R.id.bgImageView)
                .setImageResource(R.drawable.pay_stay_detail_bg_maodou_love_poem_xiwo)
        } else {

// 配置 弹窗 url on 配置完成后 播放音频 及 显示图片
            if (ConfigManager.instance.getPayPopMap().containsKey("payBack")) {
                // The value can still be null if the map stores null under the key, hence the safe
                // calls below.
                val bean = ConfigManager.instance.getPayPopMap()["payBack"]
                XLog.debug("PayStayDetailDialogFragment", "bean:$bean")

                if (!TextUtils.isEmpty(bean?.imageUrl)) {
                    // Glide.with(this) ties the request to this fragment's lifecycle.
                    Glide.with(this).asBitmap().load(bean?.imageUrl)
                        .into(object : CustomViewTarget<ImageView, Bitmap>(
                            requireView().findViewById<ImageView>(
                                R.id.bgImageView
                            )
                        ) {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val w = resource.width
                                val h = resource.height
                                XLog.debug("PayCancelDialogFragment", "w : $w  h $h")
                                requireView().findViewById<ImageView>(R.id.bgImageView)
                                    .setImageBitmap(resource)

                                // Scales the height so the full width fits. For example, on a 1080
                                // px wide screen with a 750x1334 image, 1080*1334/750 = 1920 after
                                // integer division. Only the height is changed.
                                var layoutParams =
                                    requireView().findViewById<ImageView>(R.id.bgImageView).layoutParams

                                // 高度按屏幕宽度和图片宽高比计算
                                layoutParams.height =
                                    ScreenUtils.getScreenSize(requireContext())[0] * h / w

                                requireView().findViewById<ImageView>(R.id.bgImageView).layoutParams =
                                    layoutParams
                            }

                            // Leaves the default drawable from initView in place.
                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceCleared(placeholder: Drawable?) {

                            }
                        })

                } else {
                    XLog.debug("PayStayDetailDialogFragment", "bean?.imageUrl 为空")
                }

                // Configured audio is used when present. Otherwise the bundled file plays, as in
                // the branch below.
                if (!TextUtils.isEmpty(bean?.audio)) {
                    bean?.audio?.let { MediaUtil.playMp3(it, 2) }
                } else {
                    MediaUtil.playMp3("pay_stay_detail.mp3", 1)
                    XLog.debug("PayStayDetailDialogFragment", "bean?.audio 为空")
                }
            } else {//本地资源
                MediaUtil.playMp3("pay_stay_detail.mp3", 1)
                XLog.debug(
                    "PayStayDetailDialogFragment",
                    "ConfigManager payPopMap 不包含 payBack "
                )
            }
        }


    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the close image is set back to 41dp square even if the layout
        // changed it.
        var layoutParams = requireView().findViewById<ImageView>(R.id.payCloseImageView).layoutParams
        layoutParams.width = AutoSizeUtils.dp2px(requireActivity(), 41f)
        layoutParams.height = AutoSizeUtils.dp2px(requireActivity(), 41f)
        requireView().findViewById<ImageView>(R.id.payCloseImageView).layoutParams = layoutParams
    }

    fun xiwoUI() {
        if (ChannelUtil.getChannel(MainApplication.instance) == "xiwo") {
            // 80dp square, anchored to the parent's top-right corner (0 is the ConstraintLayout
            // parent id) with 15dp margins. This replaces the layout's own params for the close
            // container.
            var layoutParams = ConstraintLayout.LayoutParams(
                AutoSizeUtils.dp2px(requireContext(), 80f),
                AutoSizeUtils.dp2px(requireContext(), 80f)
            )
            layoutParams.rightToRight = 0
            layoutParams.topToTop = 0
            layoutParams.topMargin = AutoSizeUtils.dp2px(requireContext(), 15f)
            layoutParams.rightMargin = AutoSizeUtils.dp2px(requireContext(), 15f)
            requireView().findViewById<FrameLayout>(R.id.payCloseImageViewLayout).layoutParams =
                layoutParams

        }
    }


    fun initListener() {
        // Calls cancel before reporting. time_interval is the open duration: opened at 10000 and
        // closed at 13500 gives "3500". The fragment does not dismiss itself, so the listener
        // must.
        requireView().findViewById<FrameLayout>(R.id.payCloseImageViewLayout).setOnClickListenerWithoutEffect {
            onSelectListener?.cancel(this@PayStayDetailDialogFragment)
            val eventParams: MutableMap<String, String> = HashMap()
            eventParams["time_interval"] = (System.currentTimeMillis() - time).toString()
            eventParams["entrance_mode"] = "支付挽留详情弹窗"
            ReportConstants.report("Close_pop_up_window", ReportConstants.createJSONObject(eventParams))
        }


        // The whole background image acts as the continue-purchase button.
        requireView().findViewById<ImageView>(R.id.bgImageView).setOnClickListenerWithoutEffect {
            GrowingIO.getInstance().track("Click_continue_purchase_button")
            VolcReportConstants.report("Click_continue_purchase_button")

            onSelectListener?.buyAtNow(this@PayStayDetailDialogFragment)
        }

    }


    /**
     * Must be called before the user taps, or the taps reach no listener.
     */
    fun setBtnOnClickListener(onSelectListener: OnSelectListener) {
        this.onSelectListener = onSelectListener
    }

    /**
     * Both callbacks receive this fragment so the implementer can dismiss it.
     */
    interface OnSelectListener {
        fun cancel(dialog: DialogFragment)
        fun buyAtNow(dialog: DialogFragment)
    }

    /**
     * Returns true so BaseDialogFragment treats this dialog as full screen.
     */
    override fun needFullScreen(): Boolean {
        return true
    }


    companion object {

    }
}
