/*
 * Shows a full-screen dialog offering two choices. The left button closes the dialog and finishes
 * the host activity. The right button only closes the dialog. Pausing the dialog releases the
 * player held by MediaUtil.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.FontTextView

class StageStudyReportRetainDialog : BaseDialogFragment<BaseViewModel>() {

    companion object {}

    override fun needFullScreen() = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stage_study_report_retain_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()

    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, not only on dismissal, so playback stops whenever the dialog leaves
        // the foreground.
        MediaUtil.releasePlayer()
    }

    private fun initListener() {
        // If the view lacks this id, the safe call skips the listener and the button does nothing.
        requireView().findViewById<FontTextView>(R.id.leftBtn)?.run {
            setOnClickListenerWithEffect {
                dismiss()
                // Finishing the activity after dismissing closes the whole screen, not just this
                // dialog.
                requireActivity().finish()
            }
        }


        requireView().findViewById<FontTextView>(R.id.rightBtn)?.run {
            setOnClickListenerWithEffect {
                dismiss()
            }
        }
    }

}
