package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The customised-content popup (/dialog/CourseCustomDialogFragment) the home's custom-course entry
 * opens: the titles of the server's customised courses ("list_customizeBean", the home info's
 * customizeList), one a line. Its button closes it.
 */
class CourseCustomDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = arguments?.getSerializable("list_customizeBean") as List<*>? ?: emptyList<Any>()
        view.findViewById<FontTextView>(R.id.noticeTitle).setText(R.string.course_custom_title)
        view.findViewById<FontTextView>(R.id.noticeContent).text =
            list.mapNotNull { (it as? Map<*, *>)?.get("title")?.toString() }.joinToString("\n")
        view.findViewById<FontTextView>(R.id.noticeButton).setOnClickListenerWithEffect {
            dismiss()
        }
    }
}
