// Stand-in for SoLoader (com.facebook.soloader): the real init looks up the APK's native library
// folder, which a JVM host does not have (it throws there), to load React Native's native code,
// which is not part of this build. Here init only keeps the context; nothing native is loaded.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
    private static Context sContext;

    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
        sContext = context.getApplicationContext();
    }
}
