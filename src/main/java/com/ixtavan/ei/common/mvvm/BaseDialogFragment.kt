/*
 * Base for dialog fragments that hold a ViewModel of the subclass's generic type, with an optional
 * full-screen style and an RxJava disposable container cleared on destroy. The ViewModel is
 * created in onViewCreated, so mViewModel is usable only from then on. Showing marks the fragment
 * as shown by reflection and commits the add itself, with the standard show as fallback. Dismissal
 * always allows state loss and reports action to a weakly held listener.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.library.R
import com.ixtavan.ei.common.utils.GenericTypeUtils
import com.ixtavan.ei.common.utils.LeakUtil
import com.ixtavan.ei.common.utils.XLog
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

abstract class BaseDialogFragment<VM : BaseViewModel> : DialogFragment() {

    companion object {
        const val TAG = "BaseDialogFragment"
    }

    protected lateinit var mViewModel: VM
    protected var mDisposable = CompositeDisposable()
    /**
     * Passed unchanged to the dismiss listener in onDismiss; it stays -1 unless a subclass assigns
     * it.
     */
    protected var action = -1

    /**
     * Held weakly so the dialog does not keep the listener alive; once the listener is collected,
     * onDismiss reports nothing.
     */
    private var onDismissListener: WeakReference<DialogFragmentDismissListener>? = null

    var dialogCloseClickListener: DialogCloseClickListener? = null
    var btnOnClickListener: BtnOnClickListener? = null

    /**
     *  DialogFragment关闭监听
     */
    fun setOnDismissListener(listener: DialogFragmentDismissListener?) {
        // A null argument is ignored, so an earlier listener stays registered.
        if (listener != null) {
            onDismissListener = WeakReference(listener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the style is in place when the dialog is later built.
        if (needFullScreen()) {
            setStyle(STYLE_NORMAL, R.style.Custom_Dialog_FullScreen)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done here because by now the dialog window exists.
        if (needFullScreen()) {
            setFullScreen()
        }
        dialog?.setCanceledOnTouchOutside(false)
        mViewModel = createViewModel()
    }

    private fun createViewModel(): VM {
        val clazz = GenericTypeUtils.getGeneric<VM>(javaClass)
        // The factory getter runs twice, so an override should return the same factory each time;
        // with null, the default provider is used, scoped to this fragment.
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clazz)
        }
    }

    /**
     * 设置Dialog全屏显示
     */
    private fun setFullScreen() {
        dialog?.window?.apply {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        XLog.debug(TAG, "onDismissListener:${onDismissListener} ${onDismissListener?.get()}")
        onDismissListener?.get()?.onDismiss(action, dialog)
    }

    override fun dismiss() {
        // Every dismiss call goes through the state-loss variant, so dismissing after the host
        // saved its state does not throw.
        dismissAllowingStateLoss()
    }

    // 状态已保存时不显示，否则优先以允许丢失状态的方式显示
    override fun show(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) {
            try {
                showAllowingStateLoss(manager, tag)
            } catch (e: Exception) {
                // Reached on any failure of the reflective path, such as a missing field.
                super.show(manager, tag)
            }
        }
    }

    // 通过反射设置 DialogFragment 的显示状态，再手动提交添加事务
    open fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Sets the same two flags the standard show sets, so later dismiss and onDismiss handling
        // treats the dialog as shown by this fragment.
        val field = DialogFragment::class.java.getDeclaredField("mDismissed")
        field.isAccessible = true
        field.set(this, false)

        val field1 = DialogFragment::class.java.getDeclaredField("mShownByMe")
        field1.isAccessible = true
        field1.set(this, true)
        manager.beginTransaction()
            .also { ft ->
                ft.setReorderingAllowed(true)
            }
            .add(this, tag)
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription added so far; the container cannot be reused after this.
        mDisposable.dispose()
        LeakUtil.fixSoftInputLeaks(requireActivity())
    }

    open fun needFullScreen(): Boolean = false

    open fun getViewModelFactory(): ViewModelProvider.Factory? = null
}
