/*
 * Dialog that shows a bitmap passed in its arguments and keeps it current through EventBus
 * messages. Subscription starts in onViewCreated, once the views exist, and ends in onDestroy.
 * While subscribed, a RefreshBitmapEvent replaces the image and a ShowRefreshTextEvent shows or
 * hides the timeout tip. Tapping the tip posts a refresh request, and the close button dismisses
 * the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.fragment_wei_xin_scan_dialog.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WeiXinScanDialogFragment: BaseDialogFragment<LoginViewModel>() {
    

    companion object

    private var timeoutTipRel: TextView? = null

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_wei_xin_scan_dialog,container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // A transparent window background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
        initListener()
    }

    private fun initView() {
        // This stays null if the layout lacks the id, and every later timeoutTipRel?. call then
        // does nothing.
        timeoutTipRel = view?.findViewById(R.id.timeoutTipRel)
        XLog.debug("WeiXinScanDialogFragment","timeoutTipRel:${timeoutTipRel}")
        // This is null when arguments or the "bitmap" key are absent, which leaves the image
        // empty.
        val bitmap: Bitmap? = arguments?.getParcelable("bitmap")
        wxScanImg.setImageBitmap(bitmap)

    }

    @Subscribe
    fun refreshBitmap(event: RefreshBitmapEvent) {
        // By default, EventBus calls subscribers on the posting thread, so view updates are moved
        // to the UI thread; requireActivity throws if the fragment is detached.
        requireActivity().runOnUiThread {
            wxScanImg.setImageBitmap(event.bitmap)
        }
    }

    @Subscribe
    fun showRefreshTextView(event: ShowRefreshTextEvent) {
        requireActivity().runOnUiThread {
            if (event.show) {
                timeoutTipRel?.visibility = View.VISIBLE
            }else {
                // GONE, unlike INVISIBLE, frees the tip's layout space.
                timeoutTipRel?.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This ends the subscription started in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    private fun initListener() {
        closeBtn.setOnClickListenerWithEffect {
            dismiss()
        }

        // Tapping the timeout tip asks for a fresh QR code
        timeoutTipRel?.setOnClickListenerWithEffect {
            XLog.debug("WeiXinScanDialogFragment","timeoutTipRel")
            EventBus.getDefault().post(TermsActivity.RefreshWeiXinEvent())
        }
    }
}
