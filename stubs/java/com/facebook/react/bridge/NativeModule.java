// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle: a
// native module JS can call, known by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
