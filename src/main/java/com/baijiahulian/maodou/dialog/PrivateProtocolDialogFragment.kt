/*
 * Shows a three-step consent flow inside a transparent FrameLayout: the protocol text, then an age
 * question, then a guardian question for the under-14 branch. onCreateView builds the root, and
 * onViewCreated inflates the card into it and wires the two buttons. Each click reads and updates
 * currentStep, then calls renderCurrentStep to rewrite the same title, button and body views.
 * Agreeing at either confirm step stores the consent flag through ConfigManager and dismisses;
 * exiting at the protocol or guardian step closes the dialog and finishes the activity task.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.utils.NoBaseLineUrlSpan
import com.baijiahulian.maodou.utils.OnUrlClickListener
import com.baijiahulian.maodou.widget.FontTextView
import me.jessyan.autosize.AutoSizeCompat

@Suppress("DEPRECATION")
class PrivateProtocolDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * The three screens in flow order; AGE_CONFIRM is reached only from PROTOCOL by agreeing, and
     * GUARDIAN_CONFIRM only from AGE_CONFIRM by exiting.
     */
    enum class DialogStep {
        PROTOCOL,
        AGE_CONFIRM,
        GUARDIAN_CONFIRM
    }

    companion object {
    }

    private var root: FrameLayout? = null

    /**
     * Shared by both click handlers and renderCurrentStep; only the click handlers change it, and
     * it starts at PROTOCOL.
     */
    private var currentStep: DialogStep = DialogStep.PROTOCOL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When context is null, root stays null and onCreateView returns null, so no view is
        // created.
        root = context?.let { FrameLayout(it) }
        root?.run {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.TRANSPARENT)
        }
        // Clearing the window background leaves only the card's rounded white shape visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // AutoSize density conversion with a design size of 375 and isBaseOnWidth set to false.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with attachToRoot false and then added to root explicitly, so the card is added
        // exactly once.
        val dialogStyle = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_private_protocol_dialog, root, false)
        dialogStyle.setBackgroundResource(R.drawable.shape_ffffff_20)
        root?.run {
            addView(dialogStyle)
        }
        // Rendering before wiring the listeners gives the PROTOCOL texts on first display.
        renderCurrentStep(dialogStyle)
        val privateProtocolTv = dialogStyle.findViewById<FontTextView>(R.id.privateProtocolTv)
        // Without a LinkMovementMethod the URL spans would not receive clicks; it is set once
        // because every step reuses this TextView.
        privateProtocolTv.movementMethod = LinkMovementMethod()
        val agreeBtn = dialogStyle.findViewById<FontTextView>(R.id.agreeBtn)
        // Example: tap agree on PROTOCOL and the age screen appears; tap agree again on
        // AGE_CONFIRM and the flag is stored, then the dialog closes.
        agreeBtn.setOnClickListenerWithEffect {
            when (currentStep) {
                DialogStep.PROTOCOL -> {
                    currentStep = DialogStep.AGE_CONFIRM
                    renderCurrentStep(dialogStyle)
                }

                DialogStep.AGE_CONFIRM,
                DialogStep.GUARDIAN_CONFIRM -> {
                    ConfigManager.instance.setPrivateProtocol(true)
                    dismiss()
                }
            }
        }
        val exitBtn = dialogStyle.findViewById<FontTextView>(R.id.exitBtn)
        // Example: tap exit on AGE_CONFIRM and the guardian screen appears; tap exit again and
        // createViewModel closes everything.
        exitBtn.setOnClickListenerWithEffect {
            when (currentStep) {
                DialogStep.PROTOCOL -> {
                    createViewModel()
                }

                DialogStep.AGE_CONFIRM -> {
                    currentStep = DialogStep.GUARDIAN_CONFIRM
                    renderCurrentStep(dialogStyle)
                }

                DialogStep.GUARDIAN_CONFIRM -> {
                    createViewModel()
                }
            }
        }
    }

    /**
     * Despite its name, this only dismisses the dialog and finishes the host activity;
     * dismissAllowingStateLoss lets it run even after state has been saved.
     */
    private fun createViewModel() {
        // 关闭弹窗
        dismissAllowingStateLoss()
        // 关闭app
        activity?.run {
            try {
                // finishAndRemoveTask needs API 21, so older devices fall back to finishAffinity,
                // and so does any exception.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask()
                } else {
                    finishAffinity()
                }
            } catch (e: Exception) {
                finishAffinity()
            }
        }

    }

    private fun renderCurrentStep(view: View) {
        when (currentStep) {
            DialogStep.PROTOCOL -> renderProtocolStep(view)
            DialogStep.AGE_CONFIRM -> renderAgeConfirmStep(view)
            DialogStep.GUARDIAN_CONFIRM -> renderGuardianConfirmStep(view)
        }
        // Body length differs between steps, so the scroll resets to the top to keep the new text
        // starting in view.
        view.findViewById<android.widget.ScrollView>(R.id.privateProtocolScroll).scrollTo(0, 0)
    }

    private fun renderProtocolStep(view: View) {
        view.findViewById<FontTextView>(R.id.privateProtocolTitle).text =
            getString(R.string.private_protocol_title)
        view.findViewById<FontTextView>(R.id.exitBtn).text =
            getString(R.string.private_protocol_exit)
        view.findViewById<FontTextView>(R.id.agreeBtn).text =
            getString(R.string.private_protocol_agree)
        // setFullScreen builds the protocol body text, despite its name.
        view.findViewById<FontTextView>(R.id.privateProtocolTv).text = setFullScreen()
    }

    private fun renderAgeConfirmStep(view: View) {
        view.findViewById<FontTextView>(R.id.privateProtocolTitle).text = "青少年守护"
        view.findViewById<FontTextView>(R.id.exitBtn).text = "未满14岁"
        view.findViewById<FontTextView>(R.id.agreeBtn).text = "已满14岁"
        view.findViewById<FontTextView>(R.id.privateProtocolTv).text = buildPolicyText(
            "毛豆爱古诗重视未成年人的信息保护，请确认您的年龄，便于平台基于个人信息保护政策加密存储和保护您的信息。您可以查看",
            "，查看您享有的权益及相应条款。"
        )
    }

    private fun renderGuardianConfirmStep(view: View) {
        view.findViewById<FontTextView>(R.id.privateProtocolTitle).text = "青少年守护"
        view.findViewById<FontTextView>(R.id.exitBtn).text = "退出App"
        view.findViewById<FontTextView>(R.id.agreeBtn).text = "监护人已同意"
        view.findViewById<FontTextView>(R.id.privateProtocolTv).text = buildPolicyText(
            "由于您未满14岁，请确保您已获得监护人的同意，再使用App内功能。您可以查看",
            "，查看您享有的权益及相应条款。"
        )
    }

    /**
     * Yields prefix + 《用户服务协议》 + 、 + 《个人信息保护政策》 + 和 + 《儿童隐私政策》 + suffix, with the three titles
     * clickable.
     */
    private fun buildPolicyText(prefix: String, suffix: String): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            append(prefix)
            append(createProtocolSpan("《用户服务协议》", TermsActivity.useTermsUrl))
            append("、")
            append(createProtocolSpan("《个人信息保护政策》", TermsActivity.privacyPolicyUrl))
            append("和")
            append(createProtocolSpan("《儿童隐私政策》", TermsActivity.childUrl))
            append(suffix)
        }
    }

    /**
     * Same link pattern as buildPolicyText, plus a fourth link to the privacy abstract, followed
     * by three numbered plain-text points.
     */
    private fun setFullScreen(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        ssb.append("感谢您下载并使用毛豆爱古诗！根据《常见类型移动互联网应用程序必要个人信息范围规定》，毛豆爱古诗App属于“学习教育类”App，基础功能服务为“在线辅导、网络课堂等”，必要个人信息为：注册用户移动电话号码。我们非常重视您的个人信息安全和隐私保护。\n\n请您仔细阅读")
        ssb.append("《用户服务协议》".let {
            createProtocolSpan(
                it,
                TermsActivity.useTermsUrl
            )
        })
        ssb.append("、")
        ssb.append(createProtocolSpan("《个人信息保护政策》", TermsActivity.privacyPolicyUrl))
        ssb.append("和")
        ssb.append(createProtocolSpan("《儿童隐私政策》", TermsActivity.childUrl))
        ssb.append("，我们将严格按照政策内容保护好您的个人信息，感谢您的信任。请重点关注如下，您也可以通过")
        ssb.append(createProtocolSpan("《隐私政策摘要》", TermsActivity.privacyAbstractUrl))
        ssb.append("快速了解相关内容：\n")
        ssb.append("\n1、为了提供更好的服务，我们将收集您的设备信息、操作日志、学习情况等信息，用于账户注册、学习诊断、客服与售后等服务。\n")
        ssb.append("\n2、在您使用录音、作品、分享等功能时，我们会经你同意后向你获取麦克风、相册等权限信息。\n")
        ssb.append("\n3、未经您的授权，我们不会与任何第三方共享或提供您的信息。")
        return ssb
    }

    /**
     * The span covers the whole title, from 0 to length; SPAN_EXCLUSIVE_EXCLUSIVE stops text
     * appended next to it from joining the link. Each listener captures its own url and calls
     * requireContext only at click time, which throws if the fragment is detached by then.
     */
    private fun createProtocolSpan(text: String, url: String): SpannableString {
        return SpannableString(text).apply {
            setSpan(
                NoBaseLineUrlSpan(
                    ContextCompat.getColor(requireContext(), R.color.color_60C7F6),
                    object : OnUrlClickListener {
                        override fun onClick(view: View) {
                            WebViewActivity.openProtocolUrl(url, requireContext())
                        }
                    }
                ),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * View lookups cached by id; the map is created lazily on the first successful lookup.
     */
    private var viewCache26: HashMap<Int, View?>? = null
    /**
     * Checks the cache first, then falls back to findViewById on the fragment's view. Only
     * non-null results are stored, so a missing id is looked up again on every call.
     */
    fun findCachedView(i: Int): View? = viewCache26?.get(i) ?: view?.findViewById<View?>(i)?.also {
        viewCache26?.put(i, it) ?: HashMap<Int, View?>().also {
            viewCache26 = it
        }.put(i, it)
    }

    fun clearViewCache() {
        viewCache26?.clear()
    }

    /**
     * Clearing here keeps the cache from returning views of a destroyed hierarchy once
     * onCreateView runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
