// Stand-in for the Aliyun player demo module (com.aliyun.player.alivcplayerexpand): the real view
// renders through the native player. Here it is a black FrameLayout driving a small player state
// machine: setDataSource -> initalized; prepare -> (loading) prepared, or error when the source is
// empty or a local file is missing; start -> started; pause -> paused; the position counts with the
// clock while started, and at the duration the player completes (or restarts when looping). The
// duration is read from a local file's metadata when possible, else DEFAULT_DURATION_MS. The
// outcome of prepare and the completion are posted on the main Looper; other calls report at once.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

import java.io.File;

/**
 * Imitates the player view with no video output, where a main-Looper timer stands in for decoding,
 * so position and completion follow the clock rather than media frames.
 */
public class AliyunRenderView extends FrameLayout {
    public enum SurfaceType {
        TEXTURE_VIEW, SURFACE_VIEW
    }

    /** Duration given to a source whose length cannot be read (remote URLs, VOD ids). */
    public static final long DEFAULT_DURATION_MS = 10_000L;

    public static final int ERROR_CODE_SOURCE = 4001;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletionRunnable = this::onReachEnd;

    private SurfaceType mSurfaceType = SurfaceType.TEXTURE_VIEW;
    private PlayerConfig mPlayerConfig = new PlayerConfig();
    private Object mSource;
    private int mState = IPlayer.idle;
    private boolean mAutoPlay;
    private boolean mLoop;
    private boolean mStartWhenPrepared;
    private long mDuration;
    private long mBasePosition;
    private long mStartedAt;
    private int mGeneration;

    private IPlayer.OnStateChangedListener mOnStateChangedListener;
    private IPlayer.OnCompletionListener mOnCompletionListener;
    private IPlayer.OnErrorListener mOnErrorListener;
    private IPlayer.OnLoadingStatusListener mOnLoadingStatusListener;

    public AliyunRenderView(Context context) {
        this(context, null);
    }

    public AliyunRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Only stored, and the view stays a plain black FrameLayout, whereas the real view builds the
     * chosen TextureView or SurfaceView to draw on.
     */
    public void setSurfaceType(SurfaceType surfaceType) {
        mSurfaceType = surfaceType;
    }

    public PlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }

    /**
     * Only kept for getPlayerConfig and never applied to any playback, unlike the real view, which
     * hands the config to its native player.
     */
    public void setPlayerConfig(PlayerConfig playerConfig) {
        mPlayerConfig = playerConfig;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setDataSource(UrlSource source) {
        resetTo(source);
    }

    public void setDataSource(VidAuth source) {
        resetTo(source);
    }

    private void resetTo(Object source) {
        cancelTimers();
        mSource = source;
        mBasePosition = 0;
        mDuration = 0;
        mStartWhenPrepared = false;
        changeState(IPlayer.initalized);
    }

    /** Loads the source; the outcome (prepared or error) is posted on the main Looper. */
    public void prepare() {
        if (mSource == null) {
            return;
        }
        final int generation = ++mGeneration;
        final Object source = mSource;
        mMainHandler.post(() -> {
            if (generation != mGeneration) {
                return;
            }
            if (mOnLoadingStatusListener != null) {
                mOnLoadingStatusListener.onLoadingBegin();
            }
            String problem = checkSource(source);
            if (problem != null) {
                if (mOnLoadingStatusListener != null) {
                    mOnLoadingStatusListener.onLoadingEnd();
                }
                fail(ERROR_CODE_SOURCE, problem);
                return;
            }
            mDuration = readDuration(source);
            if (mOnLoadingStatusListener != null) {
                mOnLoadingStatusListener.onLoadingProgress(100, 0f);
                mOnLoadingStatusListener.onLoadingEnd();
            }
            changeState(IPlayer.prepared);
            if (mAutoPlay || mStartWhenPrepared) {
                mStartWhenPrepared = false;
                start();
            }
        });
    }

    public void start() {
        switch (mState) {
            case IPlayer.initalized:
                mStartWhenPrepared = true;
                break;
            case IPlayer.completion:
                mBasePosition = 0;
                // fall through
            case IPlayer.prepared:
            case IPlayer.paused:
                mStartedAt = SystemClock.uptimeMillis();
                changeState(IPlayer.started);
                scheduleCompletion();
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (mState == IPlayer.started) {
            mBasePosition = getCurrentPosition();
            cancelTimers();
            changeState(IPlayer.paused);
        } else if (mState == IPlayer.initalized) {
            mStartWhenPrepared = false;
        }
    }

    public void stop() {
        if (mState == IPlayer.idle || mState == IPlayer.stopped) {
            return;
        }
        mBasePosition = getCurrentPosition();
        cancelTimers();
        mGeneration++;
        changeState(IPlayer.stopped);
    }

    public void release() {
        cancelTimers();
        mGeneration++;
        mMainHandler.removeCallbacksAndMessages(null);
        mSource = null;
        mState = IPlayer.idle;
    }

    public void seekTo(long position) {
        long target = Math.max(0, mDuration > 0 ? Math.min(position, mDuration) : position);
        mBasePosition = target;
        if (mState == IPlayer.started) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public long getCurrentPosition() {
        long position = mBasePosition;
        if (mState == IPlayer.started) {
            position += SystemClock.uptimeMillis() - mStartedAt;
        }
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getPlayerState() {
        return mState;
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        mOnLoadingStatusListener = listener;
    }

    private void scheduleCompletion() {
        mMainHandler.removeCallbacks(mCompletionRunnable);
        if (mDuration > 0) {
            mMainHandler.postDelayed(mCompletionRunnable, Math.max(0, mDuration - mBasePosition));
        }
    }

    private void cancelTimers() {
        mMainHandler.removeCallbacks(mCompletionRunnable);
    }

    private void onReachEnd() {
        if (mState != IPlayer.started) {
            return;
        }
        if (mLoop) {
            mBasePosition = 0;
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            return;
        }
        mBasePosition = mDuration;
        changeState(IPlayer.completion);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    private void fail(int code, String msg) {
        cancelTimers();
        changeState(IPlayer.error);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(new ErrorInfo(code, msg));
        }
    }

    private void changeState(int state) {
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    /** Returns why the source cannot play, or null when it can. */
    private static String checkSource(Object source) {
        if (source instanceof UrlSource) {
            String uri = ((UrlSource) source).getUri();
            if (uri == null || uri.isEmpty()) {
                return "empty url";
            }
            File file = localFile(uri);
            if (file != null && !file.isFile()) {
                return "file not found: " + file.getPath();
            }
            return null;
        }
        if (source instanceof VidAuth) {
            VidAuth auth = (VidAuth) source;
            if (auth.getVid() == null || auth.getVid().isEmpty()
                    || auth.getPlayAuth() == null || auth.getPlayAuth().isEmpty()) {
                return "empty vid or play auth";
            }
            return null;
        }
        return "no source";
    }

    private static File localFile(String uri) {
        if (uri.startsWith("/")) {
            return new File(uri);
        }
        Uri parsed = Uri.parse(uri);
        if ("file".equals(parsed.getScheme()) && parsed.getPath() != null) {
            return new File(parsed.getPath());
        }
        return null;
    }

    private static long readDuration(Object source) {
        if (source instanceof UrlSource) {
            File file = localFile(((UrlSource) source).getUri());
            if (file != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getPath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null && Long.parseLong(duration) > 0) {
                        return Long.parseLong(duration);
                    }
                } catch (RuntimeException ignored) {
                    // unreadable metadata: fall back to the default duration
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // nothing to release
                    }
                }
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
