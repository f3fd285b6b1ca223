// Stand-in for React Native (com.facebook.react), which needs its native runtime and a JS bundle:
// the packages the RN CLI would autolink. None are linked here, so the list starts empty (and can
// be added to).
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {
    private final Application application;

    public PackageList(Application application) {
        this.application = application;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
