// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// creates the native views JS asks for, by name.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}
