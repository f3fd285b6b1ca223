/*
 * Shows a two-button dialog built from a Builder: the caller chains setters, calls build(), and
 * the dialog reads the builder's fields in onCreate, which runs when it is first shown. Because
 * the dialog keeps the builder itself, setter calls made after build() but before the first show
 * still take effect. Each button calls its listener if one is set and leaves closing to that
 * listener; with no listener the button dismisses the dialog.
 */
package com.baijiahulian.maodou.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baijiahulian.maodou.R

/**
 * The app's two-button dialog: a title, a message, and cancel and confirm buttons. A button with
 * no listener only closes the dialog.
 */
class CommonDialog private constructor(private val builder: Builder) : Dialog(builder.context) {

    interface OnConfirmClickListener {
        fun onClick(dialog: Dialog)
    }

    interface OnCancelClickListener {
        fun onClick(dialog: Dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_widget)
        findViewById<TextView>(R.id.commonDialogTitle).apply {
            text = builder.title
            // An empty title, the default, hides the title view instead of showing blank text.
            visibility = if (builder.title.isEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.commonDialogMessage).text = builder.message
        findViewById<TextView>(R.id.commonDialogCancel).apply {
            text = builder.cancelText
            setOnClickListener {
                // onClick returns Unit, so the safe call yields null only when no listener is set
                // and dismiss() runs just then; a set listener has to dismiss the dialog itself.
                builder.cancelListener?.onClick(this@CommonDialog) ?: dismiss()
            }
        }
        findViewById<TextView>(R.id.commonDialogConfirm).apply {
            text = builder.confirmText
            setOnClickListener {
                builder.confirmListener?.onClick(this@CommonDialog) ?: dismiss()
            }
        }
    }

    /**
     * Setters return the builder for chaining, and the fields can't be set from outside, so the
     * dialog sees only what the setters gave.
     */
    class Builder(val context: Context) {
        var title: String = ""
            private set
        var message: String = ""
            private set
        /**
         * Both button labels default to string resources, read once when the builder is made.
         */
        var cancelText: String = context.getString(R.string.common_cancel)
            private set
        var confirmText: String = context.getString(R.string.common_confirm)
            private set
        var cancelListener: OnCancelClickListener? = null
            private set
        var confirmListener: OnConfirmClickListener? = null
            private set

        fun setTitle(title: String): Builder = apply { this.title = title }

        fun setMessage(message: String): Builder = apply { this.message = message }

        fun setCancelText(text: String): Builder = apply { cancelText = text }

        fun setConfirmText(text: String): Builder = apply { confirmText = text }

        fun setOnCancelClickListener(listener: OnCancelClickListener): Builder = apply { cancelListener = listener }

        fun setOnConfirmClickListener(listener: OnConfirmClickListener): Builder = apply { confirmListener = listener }

        fun build(): CommonDialog = CommonDialog(this)
    }
}
