// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle: a
// view manager for a plain view without children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
