// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle: a
// read-only array received from JS.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
