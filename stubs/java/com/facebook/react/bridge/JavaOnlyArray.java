// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// an array backed by an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This stub's array is read-only and reads only strings and maps. React Native's JavaOnlyArray is
 * also a WritableArray with push methods and has the other typed getters.
 */
public class JavaOnlyArray implements ReadableArray {
    private final List<Object> mBacking;

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(Arrays.asList(values));
    }

    public JavaOnlyArray() {
        mBacking = new ArrayList<>();
    }

    private JavaOnlyArray(List<Object> values) {
        mBacking = new ArrayList<>(values);
    }

    @Override
    public int size() {
        return mBacking.size();
    }

    @Override
    public String getString(int index) {
        return (String) mBacking.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mBacking.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mBacking) {
            if (value instanceof ReadableMap) {
                value = ((ReadableMap) value).toHashMap();
            } else if (value instanceof ReadableArray) {
                value = ((ReadableArray) value).toArrayList();
            }
            result.add(value);
        }
        return result;
    }

    @Override
    public String toString() {
        return mBacking.toString();
    }
}
