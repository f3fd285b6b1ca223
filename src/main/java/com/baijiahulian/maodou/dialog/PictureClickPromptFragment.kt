/*
 * Shows a full-screen prompt whose title and coupon count come from the fragment arguments. It has
 * two buttons that pass their clicks on to listeners the caller supplies. onViewCreated reads the
 * arguments first and builds the prompt sentence last, because the sentence uses the count stored
 * while reading. The sentence fills a string resource with the count and a fixed "1张", and gives
 * each its own colour. The listeners are read only when a button is tapped, so setOnclickListener
 * may be called before or after the dialog is shown.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

class PictureClickPromptFragment : BaseDialogFragment<BaseViewModel>() {
  private var leftClickListener: View.OnClickListener? = null
  private var rightClickListener: View.OnClickListener? = null
  /**
   * Set from the "voucherCount" argument: getInt gives 0 when the key is absent, and the safe call
   * gives null when there is no arguments bundle at all.
   */
  private var count: Int? = 0

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_picture_click_prompt_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    parseIntent()
    initListener()
    initView()
  }

  override fun needFullScreen(): Boolean = true

  private fun parseIntent() {

    val title = arguments?.getString("title")
    count = arguments?.getInt("voucherCount")

    val content = requireView().findViewById<FontTextView>(R.id.promptTitle)
    content.text = title

    val couponCount = requireView().findViewById<FontTextView>(R.id.readCouponCount)
    couponCount.text = "$count"
  }

  private fun initView() {
    // With a count of 3 this is "3张", which is searched for in the formatted text to place the
    // first span.
    val countText = "${count}张"
    val string = String.format(resources.getString(R.string.picture_click_prompt_text),
        countText, "1张")
    val ss = SpannableString(string)
    // Highlight the two counts inside the prompt text
    try {
      val foregroundColorSpan =
          ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null))
      // The offsets are the positions of the two count texts in the formatted string. If one is
      // not found, setSpan throws and the catch leaves the text uncoloured.
      val start = string.indexOf(countText)
      ss.setSpan(foregroundColorSpan, start, start + countText.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      val foregroundColorSpan2 =
          ForegroundColorSpan(resources.getColor(R.color.color_32B957, null))
      // When count is 1, countText is also "1张", so indexOf finds the first match and lastIndexOf
      // the last. The two spans stay apart as long as the template puts the count before the fixed
      // text. The end offset start2 + 2 is the length of "1张".
      val start2 = string.lastIndexOf("1张")
      ss.setSpan(foregroundColorSpan2, start2, start2 + 2,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    val prompt = requireView().findViewById<FontTextView>(R.id.promptTextView)
    prompt.text = ss
  }

  private fun initListener() {
    requireView().findViewById<FontTextView>(R.id.startReadPicture).setOnClickListenerWithEffect {
      rightClickListener?.onClick(it)
    }
    requireView().findViewById<FontTextView>(R.id.thinkTwice).setOnClickListenerWithEffect {
      leftClickListener?.onClick(it)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * A null listener makes its button do nothing when tapped: the left one serves thinkTwice and
   * the right one serves startReadPicture.
   */
  fun setOnclickListener(leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?) {
    this.leftClickListener = leftClickListener
    this.rightClickListener = rightClickListener
  }

  companion object
}
