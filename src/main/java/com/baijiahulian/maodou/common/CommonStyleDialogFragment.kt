/*
 * Shows a dialog with a top image, a title, a content text and either one centred confirm button
 * or a left/right button pair. The content comes from one of two sources. If a caller calls
 * updateContent before the view exists, onViewCreated applies those stored values. Otherwise
 * onViewCreated calls createViewModel, which reads the "style" and "content" arguments and picks a
 * preset for that style. showBottomBtn wires the visible buttons to btnOnClickListener, and
 * setFullScreen tightens the content margin for long text. The login preset builds clickable
 * agreement links whose addresses come from the companion getters.
 */
package com.baijiahulian.maodou.common

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.R
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.utils.NoBaseLineUrlSpan
import com.baijiahulian.maodou.utils.OnUrlClickListener
import com.baijiahulian.maodou.widget.FontTextView
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 通用弹框样式1
 * 上图,中间内容，左下右下确定取消按钮
 * 上图，中间内容,下下确定按钮
 */
class CommonStyleDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Filled only from the "style" argument in createViewModel. An absent argument gives "", which
     * falls into the empty else branch, so the layout stays as inflated apart from the container
     * being made visible.
     */
    private var uiStyle: String = ""
    /**
     * Written either by updateContent or from the "content" argument. Several presets compare its
     * length against 18 to decide whether to call setFullScreen.
     */
    private var contentText: String = ""


    /**
     * Set to true only in updateContent. onViewCreated reads it once to choose the stored values
     * over the arguments, so updateContent must run before the view is created to have any visible
     * effect.
     */
    private var isContentUpdated: Boolean = false
    private var topImageResId: Int = 0
    private var titleText: String = ""
    /**
     * In the updateContent path, true means only the centred confirmBtn is shown and false means
     * the left/right pair is shown.
     */
    private var isMiddleBottom = false
    /**
     * An empty button text means the layout's own default text is kept, because onViewCreated only
     * assigns non-empty strings.
     */
    private var leftBtnText: String = ""
    private var middleBtnText: String = ""
    private var rightBtnText: String = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog hosts and attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_common_style_dialog, container, false)
    }

    /**
     * 显示底下按钮情况
     * isMiddle 是否只显示正中间按钮
     */
    private fun showBottomBtn(isMiddle: Boolean) {
        // Shows either the single confirmBtn or the leftBtn/rightBtn pair, and sets click handlers
        // only on the buttons it makes visible. Each handler uses a null-safe call on
        // btnOnClickListener, so with no listener a tap reaches no callback.
        if (isMiddle) {
            requireView().findViewById<FontTextView>(R.id.confirmBtn).visibility = View.VISIBLE
            requireView().findViewById<FontTextView>(R.id.leftBtn).visibility = View.GONE
            requireView().findViewById<FontTextView>(R.id.rightBtn).visibility = View.GONE
            requireView().findViewById<FontTextView>(R.id.confirmBtn).setOnClickListenerWithEffect {
                btnOnClickListener?.onMiddleClick(it)
            }
        } else {
            requireView().findViewById<FontTextView>(R.id.confirmBtn).visibility = View.GONE
            requireView().findViewById<FontTextView>(R.id.leftBtn).visibility = View.VISIBLE
            requireView().findViewById<FontTextView>(R.id.rightBtn).visibility = View.VISIBLE
            requireView().findViewById<FontTextView>(R.id.leftBtn).setOnClickListenerWithEffect {
                btnOnClickListener?.onLeftClick(it)
            }
            requireView().findViewById<FontTextView>(R.id.rightBtn).setOnClickListenerWithEffect {
                btnOnClickListener?.onRightClick(it)
            }
        }
    }

    /**
     * Only stores the values and touches no view, so it must be called before the fragment's view
     * is created. A call made afterwards changes nothing on screen unless the view is created
     * again.
     */
    fun updateContent(
            topImageResId: Int,
            titleText: String,
            contentText: String,
            isMiddleBottom: Boolean,
            leftBtnText: String,
            middleBtnText: String,
            rightBtnText: String,
            btnOnClickListener: BtnOnClickListener?
    ) {
        this.isContentUpdated = true
        this.topImageResId = topImageResId
        this.titleText = titleText
        this.contentText = contentText
        this.isMiddleBottom = isMiddleBottom
        this.leftBtnText = leftBtnText
        this.middleBtnText = middleBtnText
        this.rightBtnText = rightBtnText
        // Replaces any listener set earlier. Null is accepted, in which case the button taps reach
        // no callback.
        this.btnOnClickListener = btnOnClickListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swaps the window's default background for a transparent one, so only the backgrounds
        // drawn by the inflated layout are visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Stored values win over arguments. The arguments and the style presets are ignored
        // entirely once updateContent has been called.
        if (isContentUpdated) {
            showBottomBtn(isMiddleBottom)
            requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(topImageResId)
            requireView().findViewById<FontTextView>(R.id.titleTextView).text = titleText
            requireView().findViewById<FontTextView>(R.id.contentTextView).text = contentText
            // Only the buttons that showBottomBtn made visible get custom text. For example, with
            // isMiddleBottom false, leftBtnText "" and rightBtnText "OK", the left button keeps
            // its layout text and the right one shows "OK".
            if (this.isMiddleBottom) {
                if (this.middleBtnText.isNotEmpty()) {
                    requireView().findViewById<FontTextView>(R.id.confirmBtn).text = this.middleBtnText
                }
            } else {
                if (this.leftBtnText.isNotEmpty()) {
                    requireView().findViewById<FontTextView>(R.id.leftBtn).text = this.leftBtnText
                }
                if (this.rightBtnText.isNotEmpty()) {
                    requireView().findViewById<FontTextView>(R.id.rightBtn).text = this.rightBtnText
                }
            }

        } else {
            // Path taken when no caller supplied content through updateContent.
            createViewModel()
        }
    }

    /**
     * Despite its name, it creates no view model: it reads the arguments and fills the views for a
     * preset style. It uses requireView, so it can only run once the view exists, as it does when
     * called from onViewCreated.
     */
    fun createViewModel() {
        // Missing arguments become empty strings rather than null, so the when below always gets a
        // non-null string.
        uiStyle = arguments?.getString("style") ?: ""
        contentText = arguments?.getString("content") ?: ""
        XLog.d("CommonStyleDialogFragment", "uiStyle:${this.uiStyle}")

        // Runs before the when, so the container is made visible for every style, including
        // unrecognised ones.
        requireView().findViewById<RelativeLayout>(R.id.commonDialogStyleOne).visibility = View.VISIBLE
        // Each branch sets the button mode, top image, title and content. Only some branches also
        // set the button texts; the others keep the layout's defaults.
        when (this.uiStyle) {
            "learn_front" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.learn_front)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = contentText
                // length counts UTF-16 chars, so a 19-character argument triggers the 6dp top
                // margin while an 18-character one does not. learn_up_time makes no such check.
                if (contentText.length > 18) {
                    setFullScreen()
                }
            }
            "learn_up_time" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.learn_up_time)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = contentText
            }
            "learn_already_finished" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.learn_already_finished)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = contentText
                if (contentText.length > 18) {
                    setFullScreen()
                }
            }
            "learn_review_class" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.learn_review_class)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = contentText
                if (contentText.length > 18) {
                    setFullScreen()
                }
            }
            "home_exit_dialog" -> {
                // Left is the exit action and right is "think again"; the taps arrive at
                // onLeftClick and onRightClick respectively.
                showBottomBtn(false)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.common_dialog_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                    getString(R.string.exit_app)
                requireView().findViewById<FontTextView>(R.id.leftBtn).text =
                    getString(R.string.exit)
                requireView().findViewById<FontTextView>(R.id.rightBtn).text =
                    getString(R.string.common_think_again)
            }
            "audio_permission" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.permission_audio_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.permission_record_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                    getString(R.string.permission_record_setting)
            }
            "camera_permission" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.permission_camera_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                    getString(R.string.permission_camera_setting)
            }
            "storage_permission" -> {
                showBottomBtn(true)
                // Storage permission reuses the camera permission top image.
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    getString(R.string.permission_storage_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                    getString(R.string.permission_storage_setting)
            }
            "upload_fail" -> {
                showBottomBtn(false)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.works_upload_failed_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                        getString(R.string.works_upload_failed)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                        getString(R.string.works_upload_tips)
            }
            "delete_work" -> {
                showBottomBtn(false)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.common_dialog_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                        getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                        getString(R.string.work_tips)
                // Here left is confirm and right is cancel. radio_change_to_custom_list uses the
                // opposite order, so a listener shared between styles must know which style it is
                // handling.
                requireView().findViewById<FontTextView>(R.id.leftBtn).text =
                        getString(R.string.common_confirm)
                requireView().findViewById<FontTextView>(R.id.rightBtn).text =
                        getString(R.string.common_cancel)
            }
            "radio_change_to_custom_list" -> {
                showBottomBtn(false)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.radio_change_to_custom_list_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                        getString(R.string.common_tip)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                        getString(R.string.radio_change_to_custom_list)
                // Cancel is on the left and confirm on the right, the reverse of delete_work.
                requireView().findViewById<FontTextView>(R.id.leftBtn).text =
                        getString(R.string.common_cancel)
                requireView().findViewById<FontTextView>(R.id.rightBtn).text =
                        getString(R.string.common_confirm)
            }
            "audio_player_over_time_notice" -> {
                showBottomBtn(true)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.mipmap.icon_dialog_top_audio_over_time)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text =
                    "提示"
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                    "你已经连续听了超过25分钟，要注意休息哦！"
                // Measures the text just assigned. That fixed string has 21 characters, so this
                // branch always calls setFullScreen.
                if (requireView().findViewById<FontTextView>(R.id.contentTextView).text.length > 18) {
                    setFullScreen()
                }
            }
            "login_notice" -> {
                showBottomBtn(false)
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.learn_review_class)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text = getString(R.string.warm_common_tip)
                // This local shadows the contentText field, which keeps the argument value. The
                // combined text is far longer than 18 characters, so setFullScreen always runs in
                // this branch.
                val contentText = createLoginNoticeContent()
                requireView().findViewById<FontTextView>(R.id.contentTextView).text =
                    contentText
                // TextView.setTextSize(float) interprets the value as sp.
                requireView().findViewById<FontTextView>(R.id.contentTextView).textSize = 13F
                // A link movement method is needed for the link spans from
                // createLoginNoticeContent to respond to taps on the text. Without it, tapping
                // them does nothing.
                requireView().findViewById<FontTextView>(R.id.contentTextView).movementMethod =
                    LinkMovementMethod()
                requireView().findViewById<FontTextView>(R.id.leftBtn).text = getString(R.string.common_cancel)
                requireView().findViewById<FontTextView>(R.id.rightBtn).text = getString(R.string.common_confirm)
                if (contentText.length > 18) {
                    setFullScreen()
                }
            }
            else -> {

            }

        }
    }

    /**
     * 内容较长时，调整内容的上边距
     */
    private fun setFullScreen() {
        // Handles both RelativeLayout and ConstraintLayout parents; any other kind of layout
        // params is left unchanged.
        val layoutParams = requireView().findViewById<FontTextView>(R.id.contentTextView).layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            // AutoSizeUtils converts the 6dp margin into pixels for the current context.
            layoutParams.topMargin = AutoSizeUtils.dp2px(requireContext(), 6F)
        } else if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = AutoSizeUtils.dp2px(requireContext(), 6F)
        }
        // Assigning the params back through the setter requests a new layout, which a change made
        // only in place would not trigger.
        requireView().findViewById<FontTextView>(R.id.contentTextView).layoutParams =
            layoutParams
    }


    /**
     * Builds a sentence with three link spans, each covering its whole bracketed title from index
     * 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE stops text appended next to a span from becoming
     * part of the link.
     */
    private fun createLoginNoticeContent(): SpannableStringBuilder {

        //用户服务协议
        val str1 = "《用户服务协议》"
        val userAgreementSpan = SpannableString(str1)
        userAgreementSpan.setSpan(
                NoBaseLineUrlSpan(
                    requireActivity().getColor(R.color.color_60C7F6),
                    object : OnUrlClickListener {
                        // Reads useTermsUrl at tap time, so the link follows the backend
                        // environment that is current when it is tapped.
                        override fun onClick(view: View) {
                            WebViewActivity.openProtocolUrl(
                                useTermsUrl,
                                requireActivity()
                            )
                        }
                    }),
            0,
                str1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //个人信息保护政策
        val str2 = "《个人信息保护政策》"
        val serviceSpan = SpannableString(str2)
        serviceSpan.setSpan(
            NoBaseLineUrlSpan(
                requireContext().getColor(R.color.color_60C7F6),
                object : OnUrlClickListener {
                    // Same pattern as above, using privacyPolicyUrl and resolved at tap time. The
                    // colour here comes from requireContext instead of requireActivity.
                    override fun onClick(view: View) {
                        WebViewActivity.openProtocolUrl(
                            privacyPolicyUrl,
                            requireActivity()
                        )
                    }
                }),
            0,
            str2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //儿童隐私政策
        val str3 = "《儿童隐私政策》"
        val childPrivacySpan = SpannableString(str3)
        childPrivacySpan.setSpan(
                NoBaseLineUrlSpan(
                    requireActivity().getColor(R.color.color_60C7F6),
                    object : OnUrlClickListener {
                        // Opens childUrl, again resolved when the link is tapped.
                        override fun onClick(view: View) {
                            WebViewActivity.openProtocolUrl(
                                childUrl,
                                requireActivity()
                            )
                        }
                    }),
                0,
                str3.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The order of the appends below fixes the reading order of the sentence. Appending a
        // SpannableString carries its link span into the builder.
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.apply {
            append("我同意")
            append(userAgreementSpan)
            append("、")
            append(serviceSpan)
            append("和")
            append(childPrivacySpan)
            append("并授权晨读乐园提供数字认证服务")
        }
        return stringBuilder
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each address is a computed getter with no stored value, so every read rebuilds it from
     * BackendEnv.instance.apiUrl. If apiUrl is X, privacyPolicyUrl reads as X + "/policy".
     */
    companion object {
        // 协议页地址，依当前后端环境拼接
        val privacyPolicyUrl: String
            get() = BackendEnv.instance.apiUrl + "/policy"

        /**
         * Read by the user-agreement link's click handler.
         */
        val useTermsUrl: String
            get() = BackendEnv.instance.apiUrl + "/policyprotocol"

        /**
         * Read by the child-privacy link's click handler.
         */
        val childUrl: String
            get() = BackendEnv.instance.apiUrl + "/policychild"
    }
}
