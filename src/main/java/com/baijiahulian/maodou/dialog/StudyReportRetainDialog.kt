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
 * Asks before leaving the study report (/dialog/StudyReportRetainDialog), as the stage report's
 * StageStudyReportRetainDialog does: the left button closes the dialog and its page, the right one
 * only the dialog. Nothing in the app opens it.
 */
class StudyReportRetainDialog : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.choiceTitle).setText(R.string.study_report_retain_title)
        view.findViewById<FontTextView>(R.id.choiceContent).setText(R.string.study_report_retain_content)
        view.findViewById<FontTextView>(R.id.choiceLeftBtn).apply {
            setText(R.string.route_dialog_leave)
            setOnClickListenerWithEffect {
                dismiss()
                requireActivity().finish()
            }
        }
        view.findViewById<FontTextView>(R.id.choiceRightBtn).apply {
            setText(R.string.route_dialog_stay)
            setOnClickListenerWithEffect {
                dismiss()
            }
        }
    }
}
