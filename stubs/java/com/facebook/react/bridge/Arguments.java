// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// factory of the maps passed to JS.
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
