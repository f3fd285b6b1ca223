/*
 * Loading dialog with an optional message and a cancel button, shared through the static
 * getInstance singleton. showWithMessage stores the manager and message, updates an already-built
 * text view, then adds the fragment once. It uses tag as a showing flag that dismiss, cancel and
 * the button clear. onDestroy drops the singleton so getInstance builds a new one, and a dialog
 * created without a tag dismisses itself after 500 ms via dismissHandler.
 */
package com.baijiahulian.pay.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baijiahulian.pay.sdk.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class LoadingDialog extends DialogFragment {

    private static LoadingDialog instance;

    private LoadingDialog.OnCancelListener cancelListener;
    private TextView messageView;
    private String message;
    private FragmentManager fragmentManager;
    private String tag;

    public interface OnCancelListener {
        void onCancel2();
    }

    public static LoadingDialog getInstance(){
        if (instance == null){
            instance = new LoadingDialog();
            // onCreate later calls setCancelable(true), so this setting lasts only until the
            // fragment is created.
            instance.setCancelable(false);
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        this.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));

        View rootView = inflater.inflate(R.layout.dialog_pay_sdk_loading, null);
        messageView = (TextView) rootView.findViewById(R.id.pay_sdk_tv_dialog_loading);
        // A message set before the view existed is applied here.
        if (message != null) {
            messageView.setText(message);
        }

        Button cancelBtn = (Button) rootView.findViewById(R.id.pay_sdk_btn_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A button tap reaches dismiss, not onCancel, so the listener is called here as
                // well; clearing tag lets this instance be shown again.
                LoadingDialog.this.tag = null;
                if (cancelListener != null) {
                    cancelListener.onCancel2();
                }
                LoadingDialog.this.dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older fragment's destroy from clearing a newer singleton.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        // 未通过show显示时，延迟关闭
        if (tag == null){
            // tag is null when the fragment was built without showWithMessage, such as one the
            // FragmentManager restored; message 1 dismisses it 500 ms later.
            dismissHandler.sendEmptyMessageDelayed(1, 500L);
        }

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.tag = null;
        if (cancelListener != null){
            cancelListener.onCancel2();
        }
        try {
            fragmentManager.beginTransaction()
                    .remove(this)
                    .commit();
        }catch (Exception e){

        }
        super.onCancel(dialog);
    }

    public void showWithMessage(FragmentManager manager, String tag, String message){
        this.fragmentManager = manager;
        this.message = message;

        // The text updates even when the guard below returns, so calling again while showing only
        // changes the message.
        if (messageView != null && message != null){
            messageView.setText(message);
        }

        if (this.tag != null){
            return;
        }

        this.tag = tag;

        if (manager.findFragmentByTag(tag) == null && !this.isAdded() && !this.isVisible()){
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                VdsAgent.onFragmentTransactionAdd(transaction, this, tag, transaction.add(this, tag));
                transaction.commit();
            }catch (IllegalStateException e){
                this.tag = null;
            }catch (Exception e){
                // Either failure clears tag so a later call can retry the add.
                this.tag = null;
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showWithMessage(manager, tag, null);
    }


    @Override
    public void dismiss() {
        this.tag = null;

        try {
            super.dismissAllowingStateLoss();
            fragmentManager.beginTransaction()
                    .remove(this)
                    .commit();
        }catch (Exception e){

        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the dialog; it dismisses both this fragment and the current singleton, which may
     * be the same object.
     */
    private Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                LoadingDialog.this.dismiss();
                if (instance != null){
                    instance.dismiss();
                }
            }
        }
    };
}
