// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// an activity that can request permissions for JS.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
