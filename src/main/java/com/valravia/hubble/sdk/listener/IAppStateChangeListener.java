package com.valravia.hubble.sdk.listener;

/**
 * App 前后台切换，state 取 LifecycleManager.STATE_FOREGROUND / STATE_BACKGROUND
 */
public interface IAppStateChangeListener {
    void onStateChanged(int state);
}
