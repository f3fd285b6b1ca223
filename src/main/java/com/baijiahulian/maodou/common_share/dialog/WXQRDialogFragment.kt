package com.baijiahulian.maodou.common_share.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.baijiahulian.maodou.R
import com.google.zxing.util.QrCodeGenerator
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The QR code of a WeChat page (the "qr_path" argument), shown where the app can't open it in
 * WeChat itself (WeChat not installed, or a pad): the parent scans it with a phone. Closing it
 * dismisses the dialog, which tells the dismiss listener.
 */
class WXQRDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun needFullScreen(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wx_qr_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val path = arguments?.getString("qr_path") ?: ""
        val size = AutoSizeUtils.dp2px(requireContext(), 200f)
        view.findViewById<ImageView>(R.id.wxQrImageView).setImageBitmap(QrCodeGenerator.getQrCodeImage(path, size, size))
        view.findViewById<View>(R.id.wxQrCloseView).setOnClickListenerWithEffect {
            dismiss()
        }
    }
}
