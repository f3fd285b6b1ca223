/*
 * Shows a full-screen dialog with a single image that Glide loads from the url argument, and a
 * close icon that dismisses it.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.bumptech.glide.Glide

class ThinkTankDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching it to the container, and the fragment attaches
        // the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_thinktank_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide is bound to the activity rather than the fragment, so this request follows the
        // activity's lifecycle.
        Glide.with(requireActivity()).load(arguments?.getString("url")).into(requireView().findViewById<ImageView>(R.id.img))

        requireView().findViewById<ImageView>(R.id.closeImgBtn).setOnClickListenerWithoutEffect {
            dismiss()
        }
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
