// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// the manager of the JS instance. No JS runs: starting the root view makes the React context with the
// native modules of the packages (so they can be called as the JS side would), and the lifecycle
// calls track the host activity; back presses go straight to the host's default back handling, as
// React Native does while no JS handles them.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final List<ReactPackage> mPackages;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private final Application mApplication;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mPackages = new ArrayList<>(builder.packages);
        mLifecycleState = builder.initialLifecycleState;
        mCurrentActivity = builder.currentActivity;
        mApplication = builder.application;
    }

    /** Makes the React context once: the packages' native modules, the current activity. */
    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.initializeWithModules(modules);
        context.onHostResume(mCurrentActivity);
        mCurrentReactContext = context;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Null until the root view starts the application. */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) mCurrentReactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
            mLifecycleState = LifecycleState.BEFORE_CREATE;
            if (mCurrentReactContext != null) mCurrentReactContext.onHostResume(null);
        }
    }

    /** Tears the instance down: the host is dropped and the React context released. */
    public void destroy() {
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(null);
            mCurrentReactContext = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }
}
