// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle: a
// JS callback handed to a native method; the app's modules call it with their results.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
