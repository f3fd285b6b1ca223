/*
 * Implements Application.ActivityLifecycleCallbacks, so it takes effect only once registered with
 * the Application, and it logs through XLog at debug level under one tag.
 */
package com.baijiahulian.maodou;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixtavan.ei.common.utils.XLog;

/**
 * Follows every activity of the app through its lifecycle and logs creation, resume and
 * destruction.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each line gives the activity's simple class name, for example "created HomeActivity".
        XLog.INSTANCE.debug(TAG, "created " + activity.getClass().getSimpleName());
    }

    /**
     * Start, pause, stop and state saving produce no log lines.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume is logged each time the activity returns to the foreground, so one activity can
        // log it many times.
        XLog.INSTANCE.debug(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        XLog.INSTANCE.debug(TAG, "destroyed " + activity.getClass().getSimpleName());
    }
}
