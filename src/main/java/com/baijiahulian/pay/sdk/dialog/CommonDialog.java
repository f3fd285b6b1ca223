/*
 * Shows a caller-supplied view from DialogOptions inside a shared dialog layout. show adds the
 * fragment and records tag, and ignores further calls while tag is non-null. dismiss and cancel
 * clear tag, detach the content view and remove the fragment, swallowing any exception. options
 * must be set before the framework creates the dialog, since onCreateDialog and onCreateView read
 * it.
 */
package com.baijiahulian.pay.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baijiahulian.pay.sdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 通用弹窗
 */
public class CommonDialog extends DialogFragment {
    private final static String TAG = CommonDialog.class.getSimpleName();

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class DialogOptions {
        private View view;
        private boolean cancelable;
        private OnDismissListener listener;
    }

    private CommonDialog.DialogOptions options;
    private FragmentManager fragmentManager;
    private String tag;

    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        this.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置窗口背景透明
        this.getDialog().getWindow()
                .setBackgroundDrawableResource(R.drawable.shape_pay_sdk_transparent_corner);

        View rootView = inflater.inflate(R.layout.dialog_pay_sdk_common, null);
        this.container = (ViewGroup) rootView.findViewById(R.id.dialog_pay_sdk_common_vg);
        // Showing the same instance again re-adds this view, so both close paths call
        // removeAllViews first; a view that still had a parent would make addView throw.
        this.container.addView(options.view);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only touch-outside cancelling follows options.cancelable; back-press cancelling stays on
        // through setCancelable(true) in onCreate.
        if (options.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }else{
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.tag = null;
        // The listener runs only on cancel, not when dismiss is called directly.
        if (options.listener != null) {
            options.listener.onDismiss();
        }
        try {
            container.removeAllViews();
            fragmentManager.beginTransaction()
                    .remove(CommonDialog.this)
                    .commit();
        } catch (Exception e) {

        }
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        this.tag = null;
        try {
            if (container != null) {
                container.removeAllViews();
            }
            super.dismissAllowingStateLoss();
            fragmentManager.beginTransaction()
                    .remove(CommonDialog.this)
                    .commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The manager is stored before the guard, so close calls use the latest manager even when
        // this show is ignored.
        this.fragmentManager = manager;

        if (this.tag != null) {
            return;
        }

        this.tag = tag;

        if (manager.findFragmentByTag(tag) == null && !isAdded() && !isVisible()) {
            try {
                FragmentTransaction transaction =
                        manager.beginTransaction();
                // transaction.add runs as an argument, before VdsAgent receives the transaction.
                VdsAgent.onFragmentTransactionAdd(transaction, this, tag, transaction.add(this, tag));
                transaction.commit();
            } catch (Exception e) {
                // Clearing tag on failure lets a later show retry the add.
                this.tag = null;
            }
        }
    }
}
