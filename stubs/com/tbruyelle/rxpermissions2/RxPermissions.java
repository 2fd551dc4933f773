// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions): request(permissions) emits true
// when all are granted; those not yet granted are asked for through the platform's permission request
// (from a headless RxPermissionsFragment), and the answer is emitted once it arrives.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = RxPermissionsFragment.class.getName();
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            // With no permissions given, allGranted stays true and true is emitted, whereas the
            // library rejects an empty list with an IllegalArgumentException.
            boolean allGranted = true;
            for (String p : permissions) {
                allGranted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) return Observable.just(true);
            RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
            }
            PublishSubject<Boolean> answer = PublishSubject.create();
            fragment.request(permissions, answer);
            return answer;
        });
    }
}
