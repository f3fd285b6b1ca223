/*
 * Shows a nickname field and an inline year/month wheel picker, both preset from the fragment
 * arguments, and passes the result on over EventBus. The arguments are read first, then the picker
 * is built inside the layout's wheelView frame, then the listeners are wired. Tapping Next checks
 * that the name is not empty and asks the picker to emit its current date. The picker's callback
 * then posts ChangeLevelFragmentEvent with the name and date.
 */
package com.baijiahulian.maodou.level.ui

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.KeyboardUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.widgets.FontEditText
import com.baijiahulian.maodou.widget.FontTextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.view.WheelView
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

class BrithdayFragment : Fragment() {
    companion object {
        const val TAG = "BrithdayFragment"
    }

    /**
     * Kept so the Next handler can call returnData and onDestroyView can dismiss it; it is null
     * until initView builds it.
     */
    private var birthdaySelectView: TimePickerView? = null
    private var birthday: Date? = null
    /**
     * Stays empty when the "nikename" argument is missing, which leaves the edit field blank.
     */
    private var nickName: String= ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_brithday, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, which reads birthday and nickName to preset the picker and the
        // name field.
        parseIntent()
        initView(view)
        initListener()

        ReportConstants.report("browse_fill_information_page");
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The picker is attached inside this fragment's layout, so it is dismissed when that view
        // is torn down.
        birthdaySelectView?.dismiss()
        XLog.debug(TAG, "brithdayfragment onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.debug(TAG, "brithdayfragment onDestroy")
    }

    private fun parseIntent() {
        // A present "brithday" argument must be a Date, or the cast throws. When it is absent,
        // birthday stays null and the picker opens at today.
        arguments?.getSerializable("brithday")?.let { birthday = it as Date }
        nickName = arguments?.getString("nikename") ?: ""
    }

    private fun initView(view: View) {
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so this is 1 January 2000, the earliest selectable date.
        // The latest is the current moment from endData.
        startDate.set(2000, 0, 1)

        val endData = Calendar.getInstance()
        val  selectDate = Calendar.getInstance()
        if (birthday != null) {
            selectDate.time = birthday
        }

        // setType enables only the year and month wheels, and setDialog(false) with setDecorView
        // draws the picker inline in R.id.wheelView. The callback fires when returnData is called.
        // It reads the edit text at that moment, so edits made after the preset are the ones
        // posted.
        val pickerBuilder = TimePickerBuilder(requireContext(),
            OnTimeSelectListener { date, v ->//选中事件回调
                XLog.debug(TAG, "DATE : -> " + date)

                val editText = requireView().findViewById<FontEditText>(R.id.nikeNameEditView)
                val name = editText.text.toString()
                // An empty name is replaced by the hint string instead of being posted blank.
                val finalName = if (name.isNullOrEmpty()) {
                    resources.getString(R.string.nikenamehint)
                } else {
                    name
                }

                EventBus.getDefault().post(ChangeLevelFragmentEvent(1, finalName, date))
            })
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("Cancel")//取消按钮文字
            .setSubmitText("Sure")//确认按钮文字
            .setLineSpacingMultiplier(2.00f)
            .setItemVisibleCount(5)//选项显示个数
            .setPaddingLeft(20)
            .setPaddingRight(20)
            .setTitleText("Title")//标题文字
            .setCyclic(false)
            .setOutSideCancelable(true)//点击外部dismiss
            .setSubmitColor(Color.BLACK)//确定按钮文字颜色
            .setCancelColor(Color.BLUE)//取消按钮文字颜色
            .setTextColorCenter(Color.BLUE) // 设置选中文本的颜色值
            .setDividerColor(Color.TRANSPARENT)// 分割线颜色
            .setBgColor(Color.TRANSPARENT)//滚轮背景颜色
            .setRangDate(startDate, endData)//起始终止年月日设定
            .setDate(selectDate)
            .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
            .setDialog(false)
            .setCenterLabel(false)
            .setDividerType(WheelView.DividerType.WRAP)
            .setDecorBackgroundColor(requireContext().getColor(R.color.transparent))
            .setDecorView(requireView().findViewById<FrameLayout>(R.id.wheelView))

        birthdaySelectView = pickerBuilder.build()


        // Hiding the library's own top bar hides its Cancel, Sure and Title controls. Confirmation
        // then goes only through the fragment's Next button.
        birthdaySelectView?.dialogContainerLayout?.findViewById<View>(R.id.rv_topbar)?.visibility = View.GONE
        birthdaySelectView?.show()
        // Presets the name field with the argument value, or leaves it empty.
        requireView().findViewById<FontEditText>(R.id.nikeNameEditView).setText(nickName)

        // Only the button label depends on the flag: 1 gives next_step, and any other value gives
        // start_poem. The click behaviour is the same either way.
        if (AuthManager.instance.isShowLevel == 1) {
            requireView().findViewById<FontTextView>(R.id.brithNextBtn).text = resources.getString(R.string.next_step)
        } else {
            requireView().findViewById<FontTextView>(R.id.brithNextBtn).text = resources.getString(R.string.start_poem)
        }

    }

    private fun initListener() {
        //下一步
        requireView().findViewById<View>(R.id.nextBtnLayout).setOnClickListenerWithEffect {
            val editText = requireView().findViewById<FontEditText>(R.id.nikeNameEditView)
            // An empty name shows a toast and returns early, so the picker never emits and no
            // event is posted.
            if (editText.text.toString().isNullOrEmpty()) {
                showToast(R.string.nickname_empty_tip)
                return@setOnClickListenerWithEffect
            }
            // Reads the current wheel values and invokes the OnTimeSelectListener set up in
            // initView.
            birthdaySelectView?.returnData()
        }

        requireView().findViewById<FontEditText>(R.id.nikeNameEditView).setOnKeyListener { _, keyCode, _ ->
            XLog.debug(TAG, "keyCode:" +keyCode)
            // The key action is not checked, so Enter is handled on both down and up. It hides the
            // keyboard and is consumed, so no newline reaches the field. Other keys return false
            // and type normally.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideKeyboard(requireView().findViewById(R.id.nikeNameEditView), requireContext())
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

}
