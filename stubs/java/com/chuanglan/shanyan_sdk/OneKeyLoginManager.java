// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): a plain sign-in stand-in.
// The real SDK signs in with the phone number the mobile carrier vouches for. There is no carrier
// network here: init answers 1022 only for a non-empty app id, getPhoneInfo and openLoginAuth
// answer 1023 (failure), so the app falls back to its other sign-in. The sign-in page is never
// opened. Callbacks are posted on the main Looper.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public final class OneKeyLoginManager {
    public static final int CODE_SUCCESS_PREFETCH = 1022;
    public static final int CODE_FAILURE = 1023;

    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ShanYanUIConfig mPortraitConfig;
    private ShanYanUIConfig mLandscapeConfig;
    private ActionListener mActionListener;
    private boolean mCheckBoxValue;
    private boolean mInitialized;
    private int mOpenLoginAuthCode = CODE_FAILURE;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, InitListener listener) {
        mInitialized = appId != null && !appId.isEmpty();
        final int code = mInitialized ? CODE_SUCCESS_PREFETCH : CODE_FAILURE;
        final String result = mInitialized ? "init success" : "appId is empty";
        if (listener != null) {
            mMainHandler.post(() -> listener.getInitStatus(code, result));
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (listener != null) {
            mMainHandler.post(() -> listener.getPhoneInfoStatus(CODE_FAILURE, "no carrier network"));
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        mPortraitConfig = portraitConfig;
        mLandscapeConfig = landscapeConfig;
    }

    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openLoginAuthListener,
                              OneKeyLoginListener oneKeyLoginListener) {
        final int code = mOpenLoginAuthCode;
        final String result = code == CODE_FAILURE ? "no carrier network" : "opened";
        if (openLoginAuthListener != null) {
            mMainHandler.post(() -> openLoginAuthListener.getOpenLoginAuthStatus(code, result));
        }
    }

    /**
     * Only for tests: what opening the login page answers (1000 = opened; the page itself is never
     * shown, the test then hands the screen's login listener a token as the SDK would).
     */
    public void setOpenLoginAuthAnswer(int code) {
        mOpenLoginAuthCode = code;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void setCheckBoxValue(boolean checked) {
        mCheckBoxValue = checked;
    }

    /** The sign-in page is never open, so there is nothing to close. */
    public void finishAuthActivity() {
    }

    /** Drops the pre-fetched number; the stand-in never holds one. */
    public void clearScripCache(Context context) {
    }
}
