package com.alnovel.android.smoothcam.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and hands the answers back as RxJava Observables. Permissions
 * already held are answered at once; the others are requested together through a view-less
 * fragment, and each answer arrives when the user has replied to the system dialog. The request
 * is sent when the Observable is subscribed.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    private static final String FRAGMENT_TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = getFragment(activity.getSupportFragmentManager());
    }

    private static RxPermissionsFragment getFragment(FragmentManager fm) {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    public void setLogging(boolean logging) {
        fragment.logging = logging;
    }

    /** One Boolean: true only when every one of the permissions is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions)
                .all(permission -> permission.granted)
                .toObservable();
    }

    /** One Permission per name, in the order the answers come (held ones first). */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach needs at least one permission");
        }
        return Observable.defer(() -> requestNow(permissions));
    }

    private Observable<Permission> requestNow(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>(permissions.length);
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            PublishSubject<Permission> subject = fragment.getSubject(permission);
            if (subject == null) {
                // A permission already being asked for shares the pending answer.
                toAsk.add(permission);
                subject = PublishSubject.create();
                fragment.setSubject(permission, subject);
            }
            answers.add(subject);
        }
        if (!toAsk.isEmpty()) {
            fragment.requestPermissions(toAsk.toArray(new String[0]));
        }
        return Observable.merge(answers);
    }

    /** Runtime permissions exist from Android 6; before that everything in the manifest is held. */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
