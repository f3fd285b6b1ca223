// Stand-in for the Aliyun player demo module (com.aliyun.player.aliyunplayerbase): the error tip
// over a player; a tap on it asks the listener to retry with the error code.
package com.aliyun.player.aliyunplayerbase.view.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TipsView extends FrameLayout {
    public interface OnTipClickListener {
        void onContinuePlay();

        void onStopPlay();

        void onRetryPlay(String errorCode);

        void onReplay();

        void onRefreshSts();

        void onWait();

        void onExit();
    }

    private final TextView mErrorText;
    private OnTipClickListener mOnTipClickListener;
    private String mErrorCode;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mErrorText = new TextView(context);
        mErrorText.setTextColor(Color.WHITE);
        mErrorText.setGravity(Gravity.CENTER);
        addView(mErrorText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x99000000);
        setVisibility(View.GONE);
        // A tap anywhere on this stub's tip hides it and calls onRetryPlay, the only listener
        // method it ever calls, whereas the public TipsView also has net-change, replay and other
        // tips whose buttons call the other methods.
        setOnClickListener(v -> {
            hideErrorTipView();
            if (mOnTipClickListener != null) {
                mOnTipClickListener.onRetryPlay(mErrorCode);
            }
        });
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        mOnTipClickListener = listener;
    }

    public void showErrorTipView(String errorCode, String errorEvent, String errorMsg) {
        mErrorCode = errorCode;
        mErrorText.setText(errorMsg);
        setVisibility(View.VISIBLE);
    }

    public void hideErrorTipView() {
        setVisibility(View.GONE);
    }
}
