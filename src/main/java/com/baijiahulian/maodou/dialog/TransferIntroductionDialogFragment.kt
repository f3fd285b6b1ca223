package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.helper.ImageShareHelper
import com.baijiahulian.maodou.ui.transfer_introduction.NewInviteActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast

/**
 * The share step of the invite page: the poster the page captured, and a button that sends it to
 * WeChat, to a chat ("friend") or the moments ("circle") as the "share_method" argument says. Once
 * the picture went out, the action listener hears of it (the page reports the share).
 */
class TransferIntroductionDialogFragment : BaseDialogFragment<BaseViewModel>() {

    interface OnActionListener {
        fun onAction()
    }

    private var onActionListener: OnActionListener? = null

    fun setOnActionListener(listener: OnActionListener) {
        onActionListener = listener
    }

    override fun needFullScreen(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transfer_introduction_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toMoments = arguments?.getString("share_method") == "circle"
        view.findViewById<ImageView>(R.id.transIntroPosterImage).setImageBitmap(NewInviteActivity.bitmap)
        view.findViewById<TextView>(R.id.transIntroShareButton).apply {
            setText(if (toMoments) R.string.share_to_moments else R.string.share_to_chat)
            setOnClickListenerWithEffect {
                val poster = NewInviteActivity.bitmap
                if (poster != null && ImageShareHelper.shareImage(if (toMoments) 1 else 0, poster)) {
                    XLog.d(TAG, "poster shared, moments: $toMoments")
                    onActionListener?.onAction()
                } else {
                    showToast(getString(R.string.share_no_wechat))
                }
                dismiss()
            }
        }
        view.findViewById<View>(R.id.transIntroCloseView).setOnClickListenerWithEffect {
            dismiss()
        }
    }

    companion object {
        private const val TAG = "TransferIntroductionDialogFragment"
    }
}
