// Stand-in for the Aliyun player demo module (com.aliyun.player.alivcplayerexpand): the player
// view the screens embed. A FrameLayout holding the stand-in AliyunRenderView (state machine:
// prepared -> started -> completion, posted on the main Looper, with a position counter), a cover
// image shown until playback starts, a back button and the error TipsView. Setting a source
// prepares it; start() before prepared starts once prepared. The control bar, lock and
// definition options are kept as flags only (there is no control UI).
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

public class AliyunVodPlayerView extends FrameLayout {
    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(int newState);
    }

    private final AliyunRenderView mRenderView;
    private final ImageView mCoverView;
    private final ImageView mBackButton;
    private final TipsView mTipsView;

    private Object mSource;
    private boolean mPausedByStop;
    private boolean mAddControlView = true;
    private boolean mUseController = true;
    private boolean mShowLockBtn = true;
    private boolean mLocked;
    private IPlayer.ScaleMode mScaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;

    private OnPlayStateChangedListener mOnPlayStateChangedListener;
    private IPlayer.OnCompletionListener mOnCompletionListener;
    private IPlayer.OnErrorListener mOnErrorListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRenderView = new AliyunRenderView(context);
        addView(mRenderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mCoverView = new ImageView(context);
        mCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCoverView.setVisibility(View.GONE);
        addView(mCoverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTipsView = new TipsView(context);
        addView(mTipsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(mBackButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));

        mRenderView.setOnStateChangedListener(newState -> {
            if (newState == IPlayer.started) {
                mCoverView.setVisibility(View.GONE);
            }
            if (mOnPlayStateChangedListener != null) {
                mOnPlayStateChangedListener.onPlayStateChanged(newState);
            }
        });
        mRenderView.setOnCompletionListener(() -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        });
        mRenderView.setOnErrorListener(errorInfo -> {
            mTipsView.showErrorTipView(String.valueOf(errorInfo.getCode()), null, errorInfo.getMsg());
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(errorInfo);
            }
        });
    }

    public void setLocalSource(UrlSource source) {
        mSource = source;
        mRenderView.setDataSource(source);
        mRenderView.prepare();
    }

    public void setAuthInfo(VidAuth auth) {
        mSource = auth;
        mRenderView.setDataSource(auth);
        mRenderView.prepare();
    }

    public void start() {
        mPausedByStop = false;
        mTipsView.hideErrorTipView();
        mRenderView.start();
    }

    public void pause() {
        mPausedByStop = false;
        mRenderView.pause();
    }

    /** Plays the current source again from the start. */
    public void rePlay() {
        mRenderView.seekTo(0);
        mRenderView.start();
    }

    /** Prepares the current source again and plays it once prepared. */
    public void reTry() {
        mTipsView.hideErrorTipView();
        if (mSource instanceof UrlSource) {
            mRenderView.setDataSource((UrlSource) mSource);
        } else if (mSource instanceof VidAuth) {
            mRenderView.setDataSource((VidAuth) mSource);
        } else {
            return;
        }
        mRenderView.prepare();
        mRenderView.start();
    }

    public void seekTo(int position) {
        mRenderView.seekTo(position);
    }

    public long getCurrentPosition() {
        return mRenderView.getCurrentPosition();
    }

    public long getDuration() {
        return mRenderView.getDuration();
    }

    public boolean isPlaying() {
        return mRenderView.getPlayerState() == IPlayer.started;
    }

    public void setLoop(boolean loop) {
        mRenderView.setLoop(loop);
    }

    public void setAutoPlay(boolean autoPlay) {
        mRenderView.setAutoPlay(autoPlay);
    }

    /** Pauses a playing video; onResume plays it on. */
    public void onStop() {
        if (isPlaying()) {
            mRenderView.pause();
            mPausedByStop = true;
        }
    }

    public void onResume() {
        if (mPausedByStop) {
            mPausedByStop = false;
            mRenderView.start();
        }
    }

    public void onDestroy() {
        mPausedByStop = false;
        mRenderView.stop();
        mRenderView.release();
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        mOnPlayStateChangedListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        mRenderView.setOnLoadingStatusListener(listener);
    }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) {
        mTipsView.setOnTipClickListener(listener);
    }

    public void showErrorTipView(String errorCode, String errorEvent, String errorMsg) {
        mTipsView.showErrorTipView(errorCode, errorEvent, errorMsg);
    }

    public void setCoverResource(int resId) {
        mCoverView.setImageResource(resId);
        mCoverView.setVisibility(isPlaying() ? View.GONE : View.VISIBLE);
    }

    /**
     * Kept as a field only and never passed to the render view, unlike the real view, which
     * applies the mode to its player.
     */
    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public void setAddControlView(boolean addControlView) {
        mAddControlView = addControlView;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
    }

    public void setShowLockBtn(boolean showLockBtn) {
        mShowLockBtn = showLockBtn;
    }

    public void lockScreen(boolean lock) {
        mLocked = lock;
    }

    /** The stand-in has one rendition per source, so there is no track to switch. */
    public void selectAutoBitrateTrack() {
    }
}
