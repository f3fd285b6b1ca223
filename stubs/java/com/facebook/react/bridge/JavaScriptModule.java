// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// marks an interface implemented on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
