/*
 * Shows a privacy-policy change notice as a transparent dialog, built from a PrivacyBean passed in
 * the arguments under PRIVACY_BEAN. onCreateView reads the bean and returns an empty transparent
 * FrameLayout. onViewCreated inflates the real layout into that root, fills the title and body,
 * and wires the buttons. The first 《...》 span of the body becomes a link that opens the bean's url
 * in WebViewActivity. Agree calls onAgreeClickListener and dismisses; exit dismisses and finishes
 * the host activity.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.PrivacyBean
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.utils.NoBaseLineUrlSpan
import com.baijiahulian.maodou.utils.OnUrlClickListener
import me.jessyan.autosize.AutoSizeCompat

class PrivateInfoChangeDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Read from the arguments in onCreateView. If no bean was passed it stays null, and
     * onViewCreated then dismisses the dialog.
     */
    private var privacyBean: PrivacyBean? = null
    /**
     * This is the fragment's view. The inflated dialog layout is added to it only after the
     * content check passes.
     */
    private var root: FrameLayout? = null
    /**
     * Plain property set by the host. When it is null, agree still dismisses but notifies no one.
     */
    var onAgreeClickListener: OnAgreeClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.instance.debug(TAG, " onCreate   H : ${ScreenUtils.getScreenSize(requireContext())[1]}  W: ${ScreenUtils.getScreenSize(requireContext())[0]}  d : ${requireActivity().resources.displayMetrics.density}")

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        XLog.instance.debug(TAG, " onCreateView   H : ${ScreenUtils.getScreenSize(requireContext())[1]}  W: ${ScreenUtils.getScreenSize(requireContext())[0]}  d : ${requireActivity().resources.displayMetrics.density}")
        privacyBean = arguments?.getSerializable(PRIVACY_BEAN) as PrivacyBean?
        XLog.instance.debug(TAG, "privacyBean:${privacyBean}")
        root = context?.let { FrameLayout(it) }
        root?.let {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.setBackgroundColor(Color.TRANSPARENT)
        }
        // Makes the window background transparent, so only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        XLog.instance.debug(TAG, " onActivityCreated 1   H : ${ScreenUtils.getScreenSize(requireContext())[1]}  W: ${ScreenUtils.getScreenSize(requireContext())[0]}  d : ${requireActivity().resources.displayMetrics.density}")

        // Converts this fragment's resource density to a 375 dp design size through AutoSize
        // before the view is filled. The logs before and after show the density it produces.
        AutoSizeCompat.autoConvertDensity(resources, 375F, false)
        XLog.instance.debug(TAG, " onActivityCreated 2  H : ${ScreenUtils.getScreenSize(requireContext())[1]}  W: ${ScreenUtils.getScreenSize(requireContext())[0]}  d : ${requireActivity().resources.displayMetrics.density}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        XLog.instance.debug(
            TAG, "H : ${ScreenUtils.getScreenSize(requireContext())[1]}  " +
                    "W: ${ScreenUtils.getScreenSize(requireContext())[0]}  d : ${requireActivity().resources.displayMetrics.density}"
        )

        // Inflated with root only for its layout params (attach is false). It is attached further
        // down, only if the content check passes.
        val dialogView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_private_info_change_dialog, root, false)

        // Content must be non-empty and contain both 《 and 》. Otherwise the dialog dismisses and
        // returns before any view or listener is set up.
        if (privacyBean == null || privacyBean!!.content.isEmpty() || (!privacyBean!!.content.contains(
                "《"
            ) || !privacyBean!!.content.contains("》"))
        ) {
            dismiss()
            XLog.instance.debug(TAG, "数据为空 或者不符合条件")
            return
        }

        try {
            val privateProtocolTitle = dialogView.findViewById<TextView>(R.id.privateProtocolTitle)
            privateProtocolTitle.text = privacyBean!!.title
            // Only the first 《 and the first 》 are used. For example, "Read 《Policy》 now" gives
            // indexStart 5 and indexEnd 12. That splits into before "Read ", url "《Policy》" and
            // you " now".
            val indexStart = privacyBean!!.content.indexOf("《")
            val indexEnd = privacyBean!!.content.indexOf("》")
            XLog.instance.debug(TAG, "indexStart:${indexStart}  indexEnd:${indexEnd}")

            val privateProtocolTv = dialogView.findViewById<TextView>(R.id.privateProtocolTv)
            val sb = SpannableStringBuilder()
            val before = privacyBean!!.content.substring(0, indexStart)
            // The +1 keeps the closing 》 inside the linked text.
            val url = privacyBean!!.content.substring(indexStart, indexEnd + 1)
            val you = privacyBean!!.content.substring(indexEnd + 1, privacyBean!!.content.length)

            // The 《...》 part becomes a clickable link to the protocol page
            val spannableString = SpannableString(url)
            spannableString.setSpan(
                NoBaseLineUrlSpan(requireActivity().getColor(R.color.color_FF8901),
                    object : OnUrlClickListener {
                        override fun onClick(v: View) {
                            // privacyBean is read when the link is tapped, not when the span is
                            // built.
                            WebViewActivity.openProtocolUrl(
                                privacyBean!!.url,
                                requireContext()
                            )
                        }
                    }),
                0,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )


            sb.append(before)
            sb.append(spannableString)
            sb.append(you)

            privateProtocolTv.text = sb
            // Without LinkMovementMethod, the clickable span would not receive taps.
            privateProtocolTv.movementMethod = LinkMovementMethod()

        } catch (e: Exception) {
            // Any failure while building the text is only logged. The dialog is still shown with
            // whatever was set, and both buttons are still wired.
            XLog.instance.error(TAG, "错误：${e.message}")
        }

        root?.addView(dialogView)
        val agreeBtn = dialogView.findViewById<TextView>(R.id.agreeBtn)
        agreeBtn.setOnClickListenerWithEffect {
            onAgreeClickListener?.onAgreeClick()
            dismiss()
        }
        val exitBtn = dialogView.findViewById<TextView>(R.id.exitBtn)
        exitBtn.setOnClickListenerWithEffect {
            dismiss()
            // Declining closes the whole host activity, not just the dialog.
            requireActivity().finish()
        }
    }

    companion object {
        const val TAG = "PrivateInfoChangeDialogFragment"
        /**
         * Argument key under which the serializable PrivacyBean is expected.
         */
        const val PRIVACY_BEAN = "privacy_bean"
    }

    /**
     * Implemented by the host to learn that the user accepted. It is called just before the dialog
     * dismisses.
     */
    interface OnAgreeClickListener {
        fun onAgreeClick()
    }

}
