// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// the host's own back handling, used when JS does not take the back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
