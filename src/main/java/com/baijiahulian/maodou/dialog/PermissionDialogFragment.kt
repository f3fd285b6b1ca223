/*
 * Shows a dialog telling the user that a permission was denied, with the picture, title and body
 * text chosen by permission group. The group comes from an int "permission_group" argument if one
 * is present. Otherwise it is looked up in the companion from a "permission" string argument, and
 * missing or unknown permissions fall into the recording group. The only action is a confirm
 * button that closes the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

class PermissionDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
        /**
         * 存储
         */
        private const val PERMISSION_GROUP_STORAGE = 0
        /**
         * 摄像头
         */
        private const val PERMISSION_GROUP_CAMERA = 1
        /**
         * 其他（录音）
         */
        private const val PERMISSION_GROUP_OTHER = 2

        /**
         * Media read permission names written as literal strings, so they can be keys in the map
         * below next to the Manifest constants.
         */
        private const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
        private const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
        private const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"

        /**
         * Every storage and media permission maps to group 0 and camera maps to group 1. Any
         * permission not listed here is left to the fallback in getPermissionGroup.
         */
        private val permissionMap = mapOf<String, Int>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE to PERMISSION_GROUP_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE to PERMISSION_GROUP_STORAGE,
            READ_MEDIA_AUDIO to PERMISSION_GROUP_STORAGE,
            READ_MEDIA_VIDEO to PERMISSION_GROUP_STORAGE,
            READ_MEDIA_IMAGES to PERMISSION_GROUP_STORAGE,
            Manifest.permission.CAMERA to PERMISSION_GROUP_CAMERA
        )

        /**
         * A null or unlisted name misses the map and returns PERMISSION_GROUP_OTHER. For example,
         * RECORD_AUDIO gives 2 and CAMERA gives 1.
         */
        fun getPermissionGroup(permission: String?): Int {
            return permissionMap[permission] ?: PERMISSION_GROUP_OTHER
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_permission_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置窗口背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The containsKey check matters because getInt returns 0 for a missing key, and 0 would
        // wrongly select the storage group. An explicit group wins over the string. Arguments
        // holding only "permission" = CAMERA resolve to 1.
        val permission = arguments?.takeIf { it.containsKey("permission_group") }?.getInt("permission_group") ?: getPermissionGroup(arguments?.getString("permission"))
        // Any value other than 0 or 1, including out-of-range ints from the arguments, shows the
        // recording texts.
        when (permission) {
            PERMISSION_GROUP_STORAGE -> {
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text = getString(R.string.permission_storage_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = getString(R.string.permission_storage_setting)
            }
            PERMISSION_GROUP_CAMERA -> {
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.permission_camera_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text = getString(R.string.permission_camera_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = getString(R.string.permission_camera_setting)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.topImageView).setImageResource(R.drawable.permission_audio_top_bg)
                requireView().findViewById<FontTextView>(R.id.titleTextView).text = getString(R.string.permission_record_denied)
                requireView().findViewById<FontTextView>(R.id.contentTextView).text = getString(R.string.permission_record_setting)
            }
        }
        initListener()
    }

    /**
     * Uses requireView, which throws if no view exists yet, so it is only called from
     * onViewCreated.
     */
    private fun initListener() {
        requireView().findViewById<FontTextView>(R.id.confirmBtn)?.setOnClickListenerWithEffect {
            dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
