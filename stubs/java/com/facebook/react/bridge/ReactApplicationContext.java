// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// the application-wide React context given to native modules.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
