/*
 * Dialog fragment with two text buttons that each call an OnActionListener and then dismiss the
 * dialog. onCreateView inflates the layout, hides the dialog's title bar and wires both buttons.
 * setListener must be called before either button is tapped, because both handlers call the
 * listener without a null check.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.callback.OnActionListener;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PayOutTimeDialog extends DialogFragment {

    private OnActionListener listener;

    private TextView cancelTv;
    private TextView rePayTv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_pay_out_time, container, false);
        // Hides the dialog's title bar so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    private void initViews(View root){
        cancelTv = root.findViewById(R.id.pay_out_time_dialog_cancel_tv);
        rePayTv = root.findViewById(R.id.pay_out_time_dialog_re_pay_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
               // The cancel view calls onConfirm and the re-pay view below calls onCancel, so a
               // listener must map each callback to the view that sends it, not to the method
               // name.
               listener.onConfirm();
                dismiss();
            }
        });

        rePayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
               listener.onCancel();
                dismiss();
            }
        });

    }

    public void setListener(OnActionListener listener){
        this.listener = listener;
    }
}
