package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Asks the parent to add the class teacher (/dialog/AddClassTeacherDialogFragment); nothing in the
 * app opens it (the home's add-teacher entry opens the page itself). Its button opens the
 * add-teacher page as the home does ("url", "arg_param_from_type").
 */
class AddClassTeacherDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.noticeTitle).setText(R.string.add_class_teacher_title)
        view.findViewById<FontTextView>(R.id.noticeContent).setText(R.string.add_class_teacher_content)
        view.findViewById<FontTextView>(R.id.noticeButton).apply {
            setText(R.string.add_class_teacher_btn)
            setOnClickListenerWithEffect {
                ARouter.getInstance().build("/ui/verticalscreenwebview")
                    .withString("url", arguments?.getString("url"))
                    .withInt("arg_param_from_type", arguments?.getInt("arg_param_from_type", -1) ?: -1)
                    .navigation(requireActivity())
                dismiss()
            }
        }
    }
}
