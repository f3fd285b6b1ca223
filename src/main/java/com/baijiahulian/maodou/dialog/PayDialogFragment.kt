/*
 * Shows a full-width bottom payment dialog: it reads the order from the fragment arguments, fills
 * in the price and coupon labels, lets the user pick WeChat or Alipay, and starts the payment
 * through ThirdPayManager. onViewCreated runs initData before initListener, then sends the
 * cashier-shown reports. The RadioGroup listener keeps payType in step with the checked button.
 * The pay button sets isGoToPayInitiative and dismisses the dialog, and onDismiss hands that flag
 * to the registered OnDismissListener.
 */
package com.baijiahulian.maodou.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.ixtavan.ei.VolcReportConstants
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.pay.sdk.third.ThirdPayManager
import com.baijiahulian.pay.sdk.third.ThirdPayManager.PayChannel
import me.jessyan.autosize.internal.CancelAdapt

/**
 * Registers itself as the click handler for both payment rows and the pay button, so onClick tells
 * them apart by which view was clicked.
 */
class PayDialogFragment : BaseDialogFragment<BaseViewModel>(), View.OnClickListener, CancelAdapt {

    /**
     * Order number and price come from the arguments in initData and are passed unchanged to
     * ThirdPayManager.startPay.
     */
    private var orderNumber: Long = 0
    private var price: Float = 0f
    private var onDismissListener: OnDismissListener? = null
    /**
     * Stays false unless the pay button is pressed, so a dismissal by outside touch or back
     * reports false.
     */
    private var isGoToPayInitiative: Boolean = false
    /**
     * The empty default is replaced in initData and then feeds the labels and every report map.
     */
    private var payOrderInfo = PayOrderInfo()
    /**
     * Starts as WeChat to match the radio button that initData checks before any listener is
     * attached.
     */
    private var payType: PayChannel = PayChannel.PAY_WEIXIN

    /**
     * Gets a single callback per dismissal, saying whether the user left through the pay button.
     */
    interface OnDismissListener {
        fun onDismiss(isGoToPayInitiative: Boolean)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assumes the fragment is shown as a dialog, since the non-null assertion throws
        // otherwise.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val window: Window? = dialog?.window
        val wlp: WindowManager.LayoutParams? = window?.attributes
        // Full width, content height and bottom gravity make the dialog a sheet anchored to the
        // bottom of the screen.
        wlp?.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp?.gravity = Gravity.BOTTOM
        wlp?.windowAnimations = R.style.BottomDialogAnimation
        window?.attributes = wlp
        window?.setBackgroundDrawable(ColorDrawable())
        return inflater.inflate(R.layout.fragment_pay_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(true)
        initData()
        initListener()
        // Runs after initData so the report maps read the real order fields rather than the empty
        // default.
        ReportConstants.reportEvent("pop_up_cashier")
        VolcReportConstants.report("poetry_pop_up_cashier", mapOf(
            "product" to payOrderInfo.productName,
            "page_source" to payOrderInfo.pageSource,
            "product_type" to payOrderInfo.productType,
            "enter_from" to payOrderInfo.enterFrom
        ))
    }

    fun initData() {
        // The arguments must hold order_number as a Long, price as a Float and order_info as a
        // PayOrderInfo, or these casts throw.
        orderNumber = arguments?.get("order_number") as Long
        price = arguments?.get("price") as Float
        payOrderInfo = arguments?.get("order_info") as PayOrderInfo
        XLog.debug("PayDialogFragment", "payOrderInfo:$payOrderInfo")
        requireView().findViewById<FontTextView>(R.id.productName).text = payOrderInfo.productName
        // Difference between the actual price (or the price when absent) and the price
        val favorablePriceStr = String.format("%.1f",
            (payOrderInfo.actualPrice ?: payOrderInfo.price) - payOrderInfo.price)
        // couponType 1: 有优惠券
        if (payOrderInfo.couponType == 1) {
            // With a coupon, the plain price is the struck original and the total subtracts the
            // coupon discount from it.
            requireView().findViewById<FontTextView>(R.id.productOriginalPrice).text = (payOrderInfo.price).toString()
            // If the coupon has no discount, 0 is used, so the total equals the price.
            val percentage = if (payOrderInfo.coupon?.discount != null) {
                payOrderInfo.coupon!!.discount!!
            } else {
                0f
            }
            XLog.debug("PayDialogFragment", "折扣:$percentage")
            // Needs coupon to be non-null whenever couponType is 1, because couponName is read
            // with a non-null assertion.
            requireView().findViewById<FontTextView>(R.id.couponAccount).text =
                String.format(getString(R.string.coupon_name_and_discount),
                    payOrderInfo.coupon!!.couponName,
                    percentage.toString())
            requireView().findViewById<FontTextView>(R.id.productFavorable).text =
                String.format(getString(R.string.coupon_discount_money), favorablePriceStr.toString())
            // For example, price 99.0 and discount 10.0 give a total of "89.0".
            requireView().findViewById<FontTextView>(R.id.productTotalPrice).text =
                String.format(getString(R.string.price), (payOrderInfo.price - percentage).toString())
        } else {
            // Without a coupon, the original label prefers actualPrice and the total is the plain
            // price.
            requireView().findViewById<FontTextView>(R.id.productOriginalPrice).text =
                if (payOrderInfo.actualPrice == null) {
                    payOrderInfo.price.toString()
                } else {
                    payOrderInfo.actualPrice.toString()
                }
            // For example, actualPrice 129.0 and price 99.0 give "30.0", and a null actualPrice
            // gives "0.0".
            val percentageStr = String.format("%.1f", if (payOrderInfo.actualPrice == null) {
                payOrderInfo.price - payOrderInfo.price
            } else {
                payOrderInfo.actualPrice!! - payOrderInfo.price
            })
            XLog.debug("PayDialogFragment", "折扣:${0f}")
            requireView().findViewById<FontTextView>(R.id.productFavorable).text =
                String.format(getString(R.string.coupon_discount_money), percentageStr.toString())
            requireView().findViewById<FontTextView>(R.id.couponAccount).text =
                String.format(getString(R.string.coupon_discount_money), "0.0")
            // The coupon row and its caption are hidden because there is no coupon to show.
            requireView().findViewById<FontTextView>(R.id.couponAccount).visibility = View.GONE
            requireView().findViewById<FontTextView>(R.id.couponTv).visibility = View.GONE
            requireView().findViewById<FontTextView>(R.id.productTotalPrice).text =
                String.format(getString(R.string.price), payOrderInfo.price.toString())
        }

        val selectPayWayRg = requireView().findViewById<RadioGroup>(R.id.selectPayWayRg)
        // This check runs before initListener attaches the group listener, so it does not fire it,
        // and payType keeps its WeChat default.
        selectPayWayRg.check(requireView().findViewById<RadioButton>(R.id.wxPayWayRb).id)

    }

    fun initListener() {
        // A tap on the whole row is routed to onClick, which checks that row's radio button.
        requireView().findViewById<RelativeLayout>(R.id.wxPayWayRl).setOnClickListener(this)
        // When a button becomes checked, the group is told to check the same id, which makes it
        // the group's single selection.
        requireView().findViewById<RadioButton>(R.id.wxPayWayRb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val selectPayWayRg = requireView().findViewById<RadioGroup>(R.id.selectPayWayRg)
                    selectPayWayRg.check(buttonView.id)
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.zfbPayWayRl).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.zfbPayWayRb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val selectPayWayRg = requireView().findViewById<RadioGroup>(R.id.selectPayWayRg)
                    selectPayWayRg.check(buttonView.id)
                }
            }

        requireView().findViewById<FontTextView>(R.id.payAtNow).setOnClickListener(this)

        requireView().findViewById<RadioGroup>(R.id.selectPayWayRg)
            .setOnCheckedChangeListener { group, id ->
                XLog.debug("PayDialogFragment", "checkedId: $id")
                // Any other id leaves payType unchanged.
                when (id) {
                    requireView().findViewById<RadioButton>(R.id.wxPayWayRb).id -> payType = PayChannel.PAY_WEIXIN
                    requireView().findViewById<RadioButton>(R.id.zfbPayWayRb).id -> payType = PayChannel.PAY_ALIPAY
                }
            }
    }

    /**
     * Matches the clicked view by identity against views looked up in the inflated layout.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<RelativeLayout>(R.id.wxPayWayRl) -> {
                val selectPayWayRg = requireView().findViewById<RadioGroup>(R.id.selectPayWayRg)
                selectPayWayRg.check(requireView().findViewById<RadioButton>(R.id.wxPayWayRb).id)
            }
            requireView().findViewById<RelativeLayout>(R.id.zfbPayWayRl) -> {
                val selectPayWayRg = requireView().findViewById<RadioGroup>(R.id.selectPayWayRg)
                selectPayWayRg.check(requireView().findViewById<RadioButton>(R.id.zfbPayWayRb).id)
            }

            requireView().findViewById<FontTextView>(R.id.payAtNow) -> {
                ReportUtils.reportWithSelfServer("route_product_detail", "click_the_pay_now_button")
                // Set before dismiss() so that onDismiss passes true to the listener.
                isGoToPayInitiative = true
                ThirdPayManager.startPay(activity, orderNumber, price, payType, 1001)
                // The report label comes from the group's checked id: Alipay when the zfb button
                // is checked, otherwise WeChat.
                val payChannel =
                    if (requireView().findViewById<RadioGroup>(R.id.selectPayWayRg).checkedRadioButtonId ==
                        requireView().findViewById<RadioButton>(R.id.zfbPayWayRb).id) {
                        "支付宝"
                    } else {
                        "微信"
                    }
                ReportConstants.reportEvent("cashier_click_pay", ReportConstants.createJSONObject(HashMap<String, String>().apply {
                    put("pay_method", payChannel)
                }))
                VolcReportConstants.report("poetry_cashier_click_pay_now_button", mapOf(
                    "product" to payOrderInfo.productName,
                    "page_source" to payOrderInfo.pageSource,
                    "product_type" to payOrderInfo.productType,
                    "enter_from" to payOrderInfo.enterFrom
                ))
                // Dismissing triggers onDismiss, which notifies the listener with the flag set
                // above.
                dismiss()
            }
        }
    }

    /**
     * Runs for every dismissal, including touches outside the dialog, which
     * setCanceledOnTouchOutside allows.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(isGoToPayInitiative)
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setOnDismissListener(onDismissListener: OnDismissListener) {
        this.onDismissListener = onDismissListener
    }

    override fun onResume() {
        super.onResume()
        XLog.debug("PayDialogFragment", "onResume is called")
    }

    companion object

}
