package com.ixtavan.maodou.extern_course.animation

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A full-screen dialog: a dimmed background ([view]) with the subclass's content ([layout]) in
 * its middle. It grows in when shown and fades out when dismissed; a tap on the background
 * dismisses it while it is cancelable.
 */
abstract class BaseDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    lateinit var view: View
        private set
    lateinit var layout: View
        private set

    /** Told by subclasses when they are dismissed. */
    protected var dismissListener: DismissListener? = null
        private set

    private var dismissing = false

    var isCancelable: Boolean = true
        @JvmName("setDialogCancelable")
        set(value) {
            field = value
            setCancelable(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(context)
        view = View(context).apply {
            setBackgroundColor(Color.argb(0x99, 0, 0, 0))
            setOnClickListener { if (isCancelable) dismiss() }
        }
        root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout = onCreateView(LayoutInflater.from(context), root)
        val params = FrameLayout.LayoutParams(
            layout.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
            layout.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        root.addView(layout, params)
        setContentView(root)
    }

    /** The dialog's content; [rootView] is the full-screen container it goes in. */
    abstract fun onCreateView(inflater: LayoutInflater, rootView: View): View

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun show() {
        dismissing = false
        super.show()
        DialogShowAnimator().show(this)
    }

    override fun dismiss() {
        if (dismissing) return
        dismissing = true
        DialogDismissAnimator().show(this) {
            super.dismiss()
        }
    }
}
