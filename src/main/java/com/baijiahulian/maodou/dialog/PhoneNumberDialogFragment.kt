/*
 * Binds a phone in two calls on LoginViewModel: sendBindPhoneCode for the typed number, then
 * bindPhone with the number, the code and the literal 1. Both click handlers first validate the
 * number through getPhoneNumber and add their subscriptions to mDisposable. Only a response code
 * of "0" counts as success. Any other code shows its msg as a toast, and a stream error shows the
 * throwable's message. The listener is held in a plain field, so it has to be set on each instance
 * that is shown.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.maodou.widget.FontTextView

/**
 * Binds or changes the user's phone from the profile (/dialog/PhoneNumberDialogFragment): a code
 * is sent to the number typed, and number and code go to the bind API. Once bound, the number is
 * kept in AuthManager, the listener hears onSuccess and the dialog closes; a refusal shows the
 * server's message and keeps the dialog open.
 */
class PhoneNumberDialogFragment : BaseDialogFragment<LoginViewModel>() {

    /**
     * Called once for each bindPhone response with code "0", before the dialog dismisses itself.
     */
    interface OnPhoneNumberListener {
        fun onSuccess()
    }

    private var listener: OnPhoneNumberListener? = null

    fun setListener(listener: OnPhoneNumberListener) {
        this.listener = listener
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.phoneSendCodeBtn).setOnClickListenerWithEffect {
            // A number of the wrong length stops here after getPhoneNumber's tip, and no request
            // is sent.
            val phone = getPhoneNumber() ?: return@setOnClickListenerWithEffect
            mDisposable.add(mViewModel.sendBindPhoneCode(AuthManager.instance.userId, phone)
                .ioToMain()
                .subscribe({
                    // Success is silent here; only a non-"0" code gives the user feedback.
                    if (it.code != "0") showToastOnTop(it.msg)
                }, {
                    showToastOnTop(it.message.toString())
                }))
        }
        view.findViewById<FontTextView>(R.id.phoneBindBtn).setOnClickListenerWithEffect {
            val phone = getPhoneNumber() ?: return@setOnClickListenerWithEffect
            // The code is read and trimmed at click time, and an empty code stops before any
            // request is sent.
            val code = requireView().findViewById<EditText>(R.id.phoneCodeEdit).text.toString().trim()
            if (code.isEmpty()) {
                showToastOnTop(getString(R.string.input_verification_code))
                return@setOnClickListenerWithEffect
            }
            // The number sent is the one validated in this click, not the one used when the code
            // was requested, so the user can change the number between the two steps.
            mDisposable.add(mViewModel.bindPhone(AuthManager.instance.userId, phone, code, 1)
                .ioToMain()
                .subscribe({
                    // The order is store, notify, then close, so the listener already sees the new
                    // number in AuthManager. A refused bind leaves AuthManager unchanged and keeps
                    // the dialog open.
                    if (it.code == "0") {
                        AuthManager.instance.phoneNumber = phone
                        listener?.onSuccess()
                        dismiss()
                    } else {
                        showToastOnTop(it.msg)
                    }
                }, {
                    showToastOnTop(it.message.toString())
                }))
        }
        // Closing only dismisses the dialog; the listener is not called.
        view.findViewById<FontTextView>(R.id.phoneCloseBtn).setOnClickListenerWithEffect {
            dismiss()
        }
    }

    /** The number typed, or null (with a tip) when it is not 11 digits. */
    private fun getPhoneNumber(): String? {
        // Only the length after trimming is tested, so any 11 characters pass, and inner spaces
        // count toward the length.
        val phone = requireView().findViewById<EditText>(R.id.phoneNumberEdit).text.toString().trim()
        if (phone.length != 11) {
            showToastOnTop(getString(R.string.input_right_phone_number))
            return null
        }
        return phone
    }
}
