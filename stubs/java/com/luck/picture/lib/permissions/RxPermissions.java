// Stand-in for the RxPermissions that PictureSelector 2.x bundles (no registry serves the 2.x build
// the app calls): asks the system for runtime permissions through a headless fragment and emits true
// when every one of them is granted, false otherwise.
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

/**
 * Emits true at once when every permission is already held, and always below API 23; otherwise a
 * retained headless fragment asks the system and emits a single answer.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One value, on the main thread: whether all the permissions are granted once the user answers. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                if (isGranted(permissions)) {
                    return Observable.just(true);
                }
                PublishSubject<Boolean> subject = PublishSubject.create();
                fragment().request(permissions, subject);
                return subject;
            }
        });
    }

    private boolean isGranted(String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, PublishSubject<Boolean>> pending = new HashMap<>();
        private int nextRequestCode = 1;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        void request(String[] permissions, PublishSubject<Boolean> subject) {
            // Codes wrap within 0 to 255, so the 256th request gets code 0.
            int requestCode = nextRequestCode++ & 0xff;
            pending.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> subject = pending.remove(requestCode);
            if (subject == null) {
                return;
            }
            // An empty result, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
