// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// receives exceptions thrown by native module calls.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
