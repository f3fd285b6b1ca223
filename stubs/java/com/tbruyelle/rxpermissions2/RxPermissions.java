// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2) on RxJava 2: no system dialog is
// shown; each permission is answered from ContextCompat.checkSelfPermission at subscription time
// (under Robolectric, grant with ShadowApplication.grantPermissions).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    /** Emits one Permission per name, in the order given, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            Activity activity = mActivity != null ? mActivity : mFragment.requireActivity();
            List<Permission> answers = new ArrayList<>();
            for (String name : permissions) {
                answers.add(answer(activity, name));
            }
            return Observable.fromIterable(answers);
        });
    }

    /**
     * Emits one Permission for all names together (granted only if every one is granted), then
     * completes; emits nothing for no names.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().toObservable()
                .flatMap(answers -> answers.isEmpty()
                        ? Observable.<Permission>empty() : Observable.just(new Permission(answers)));
    }

    private static Permission answer(Activity activity, String name) {
        boolean granted = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
        boolean rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
        return new Permission(name, granted, rationale);
    }
}
