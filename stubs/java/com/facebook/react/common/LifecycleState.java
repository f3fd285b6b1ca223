// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// lifecycle states of a React instance.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
