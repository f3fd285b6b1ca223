// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// receives the results of a permission request made for JS.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
