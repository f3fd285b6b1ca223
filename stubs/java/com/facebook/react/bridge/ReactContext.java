// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// the context of a React instance: the current activity (set by onHostResume), the native modules of
// its packages, and access to JS modules, whose calls are kept (getJSCalls) since no JS runs to
// receive them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {
    private WeakReference<Activity> mCurrentActivity;
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<Object[]> mJSCalls = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    /** The native modules of the instance's packages (React Native's CatalystInstance holds them). */
    public void initializeWithModules(List<NativeModule> nativeModules) {
        mNativeModules.clear();
        mNativeModules.addAll(nativeModules);
    }

    /** Each call made to a JS module: its module name, method name and arguments. */
    public List<Object[]> getJSCalls() {
        return mJSCalls;
    }

    /** A JS module whose calls are kept (there is no JS instance to receive them). */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return jsInterface.getName() + " (no JS instance)";
                        }
                    }
                    mJSCalls.add(new Object[]{jsInterface.getSimpleName(), method.getName(), args});
                    return null;
                });
    }

    /** The native module of the given class, or null when no package made one. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }
}
