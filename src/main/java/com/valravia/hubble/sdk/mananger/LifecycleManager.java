/*
 * Tracks whether the app is in the foreground by counting started Activities, and notifies
 * registered listeners on each 0-to-1 and 1-to-0 change. init must be called with the Application
 * before any counting happens. Listeners can be registered before or after that call.
 */
package com.valravia.hubble.sdk.mananger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valravia.hubble.sdk.listener.IAppStateChangeListener;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按已启动的 Activity 数判断 App 前后台，切换时通知监听者
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    public static final int STATE_BACKGROUND = 0;
    public static final int STATE_FOREGROUND = 1;

    private static final String TAG = "LifecycleManager";
    private static final LifecycleManager instance = new LifecycleManager();

    /**
     * Copy-on-write, so listeners can register or unregister while notifyState is iterating.
     */
    private final List<IAppStateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private Application mApplication;
    /**
     * Changed only in Activity lifecycle callbacks, which the platform delivers on the main
     * thread; it is not locked.
     */
    private int mStartedCount;

    public static LifecycleManager getInstance() {
        return instance;
    }

    /**
     * 只注册一次
     */
    public synchronized void init(Application application) {
        // A second init is ignored, even with another Application, so the callbacks are registered
        // once.
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerAppStateChangeListener(IAppStateChangeListener listener) {
        // Duplicates are skipped, so a listener is called once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterAppStateChangeListener(IAppStateChangeListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    private void notifyState(int state) {
        Logger.d(TAG, state == STATE_FOREGROUND ? "App 进入前台" : "App 进入后台");
        for (IAppStateChangeListener listener : mListeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the first start moves 0 to 1 and reports foreground; e.g. A starts (1,
        // foreground), then B starts (2).
        if (mStartedCount++ == 0) {
            notifyState(STATE_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The >0 guard keeps a stop for an Activity started before init from driving the count
        // negative; continuing the example, A stops (1), then B stops (0, background).
        if (mStartedCount > 0 && --mStartedCount == 0) {
            notifyState(STATE_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
