/*
 * Builds and shows a configurable dialog with a header image, title, optional message and up to
 * two text buttons. The Builder collects the settings, and create passes the builder object itself
 * to the dialog, so the dialog reads its fields only when the view is created. onCreateView
 * inflates the layout, binds the views and then calls init, which applies the builder values and
 * hides the message or either button when its text is empty. A button click dismisses the dialog
 * first and then calls that button's listener.
 */
package com.ixtavan.maodou.extern_course.animation

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.ixtavan.maodou.extern_course.utils.drawable

/**
 * The constructor is private, so dialogs come only from Builder.create. Each dialog keeps a
 * reference to the builder rather than a snapshot of it.
 */
class CommonDialog private constructor(
    private val mBuilder: Builder,
    private val mContext: Context
) : BaseDialog(mContext), View.OnClickListener {
    /**
     * These lateinit views are assigned only in onCreateView. Reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mHeaderContainer: FrameLayout
    private lateinit var mTitleContainer: FrameLayout
    private lateinit var mContentContainer: FrameLayout
    private lateinit var mButtonContainer: ConstraintLayout

    private lateinit var mHeaderImageView: AppCompatImageView
    private lateinit var mTitleTextView: AppCompatTextView
    private lateinit var mContentTextView: AppCompatTextView
    private lateinit var mCancelButtonTextView: AppCompatTextView
    private lateinit var mOKButtonTextView: AppCompatTextView

    override fun onCreateView(inflater: LayoutInflater, rootView: View): View {
        // The layout is inflated with no parent, so the root's XML layout params are not applied.
        // That is why a fixed width and wrap-content height are set on the next line.
        with(inflater.inflate(mBuilder.mDialogLayout, null, false)) {
            this.layoutParams = ViewGroup.LayoutParams(
                R.dimen.dp_289.dimenPx,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mHeaderContainer = findViewById(R.id.dialog_header_container)
            mTitleContainer = findViewById(R.id.dialog_title_container)
            mContentContainer = findViewById(R.id.dialog_content_container)
            mButtonContainer = findViewById(R.id.dialog_button_container)

            mHeaderImageView = findViewById(R.id.header_image_view)
            mTitleTextView = findViewById(R.id.title_text_view)
            mContentTextView = findViewById(R.id.content_text_view)
            mCancelButtonTextView = findViewById(R.id.cancel_button)
            mOKButtonTextView = findViewById(R.id.ok_button)
            // init must run after every findViewById above, because it reads those lateinit views.
            init()
            return this
        }
    }

    /**
     * init rewrites text, visibility and listeners from the builder each time it runs. A hidden
     * button also has its click listener cleared.
     */
    fun init() {
        isCancelable = mBuilder.mCancelAble
        mHeaderImageView.setImageDrawable(mBuilder.mHeaderDrawable)
        mTitleTextView.text = mBuilder.mTitleText
        mBuilder.mDismissListener?.let {
            setDismissListener(it)
        }
        // TextUtils.isEmpty is true only for a zero-length message, because mContentText is never
        // null.
        if (!TextUtils.isEmpty(mBuilder.mContentText)) {
            mContentTextView.text = mBuilder.mContentText

            // Short messages are centered, longer ones start-aligned
            if (mBuilder.mContentText.length < 15) {
                mContentTextView.gravity = Gravity.CENTER_HORIZONTAL
            } else {
                // For example, a 14-character message is centered, while one of exactly 15
                // characters is start-aligned.
                mContentTextView.gravity = Gravity.START
            }
            // LinkMovementMethod lets clickable spans inside a CharSequence message respond to
            // taps.
            mContentTextView.movementMethod = LinkMovementMethod()
            mContentTextView.visibility = View.VISIBLE
        } else {
            mContentTextView.visibility = View.GONE
        }

        if (mBuilder.mPositiveText.isNotEmpty()) {
            mOKButtonTextView.text = mBuilder.mPositiveText
            mOKButtonTextView.visibility = View.VISIBLE
            mOKButtonTextView.setOnClickListener(this)
        } else {
            mOKButtonTextView.setOnClickListener(null)
            mOKButtonTextView.visibility = View.GONE
        }

        if (mBuilder.mNegativeText.isNotEmpty()) {
            mCancelButtonTextView.text = mBuilder.mNegativeText
            mCancelButtonTextView.visibility = View.VISIBLE
            mCancelButtonTextView.setOnClickListener(this)
        } else {
            mCancelButtonTextView.setOnClickListener(null)
            mCancelButtonTextView.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        when (view) {
            // Views are matched by reference. Any other view that reaches this listener is
            // ignored.
            mOKButtonTextView -> {
                dismiss()
                mBuilder.mPositiveButtonClickListener?.onClick()
            }
            mCancelButtonTextView -> {
                dismiss()
                mBuilder.mNegativeButtonClickListener?.onClick()
            }
        }
    }

    /**
     * A button click runs this first, so the dismiss listener fires before the positive or
     * negative listener.
     */
    override fun dismiss() {
        super.dismiss()
        mBuilder.mDismissListener?.dismiss()
    }

    class Builder(private val mContext: Context) {
        var mCancelAble: Boolean = true
        /**
         * A custom layout must contain views with every ID that onCreateView looks up.
         */
        var mDialogLayout: Int = R.layout.layout_dialog_common
        /**
         * The default header drawable is resolved when the Builder is constructed.
         */
        var mHeaderDrawable: Drawable? = R.drawable.dialog_header_default_background.drawable

        var mTitleText: String = ""
        var mContentText: CharSequence = ""

        /**
         * Leaving either text empty hides that button in init.
         */
        var mPositiveText: String = ""
        var mNegativeText: String = ""

        var mPositiveButtonClickListener: ClickListener? = null
        var mNegativeButtonClickListener: ClickListener? = null

        var mDismissListener: DismissListener? = null

        fun setTitle(str: String): Builder {
            mTitleText = str
            return this
        }

        fun setMessage(str: CharSequence): Builder {
            mContentText = str
            return this
        }

        /**
         * A null listener still shows the button, and tapping it only dismisses the dialog.
         */
        fun setPositiveButton(positive: String, positiveListener: ClickListener?): Builder {
            mPositiveText = positive
            mPositiveButtonClickListener = positiveListener
            return this
        }

        fun setNegativeButton(negative: String, negativeListener: ClickListener?): Builder {
            mNegativeText = negative
            mNegativeButtonClickListener = negativeListener
            return this
        }

        /**
         * Each call makes a new dialog that shares this same builder instance.
         */
        fun create(): BaseDialog {
            return CommonDialog(this, mContext)
        }

        /**
         * Every call creates and shows a separate dialog.
         */
        fun show() {
            create().show()
        }
    }
}
