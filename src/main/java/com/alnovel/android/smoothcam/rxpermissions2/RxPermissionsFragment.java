/*
 * Holds at most one PublishSubject per permission name that is still awaiting an answer.
 * RxPermissions checks getSubject and stores new subjects with setSubject before calling
 * requestPermissions, so a permission asked for twice shares one pending answer.
 * onRequestPermissionsResult removes each answered entry, emits one Permission on its subject and
 * completes it.
 */
package com.alnovel.android.smoothcam.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * A fragment without a view that RxPermissions adds to the activity: it sends the system
 * permission requests and passes each answer to the subject waiting for that permission.
 */
public class RxPermissionsFragment extends Fragment {
    /**
     * Results with any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();
    boolean logging;

    public RxPermissionsFragment() {
        // A retained fragment keeps its subjects map across activity recreation, so pending
        // answers are not lost.
        setRetainInstance(true);
    }

    PublishSubject<Permission> getSubject(String permission) {
        return subjects.get(permission);
    }

    void setSubject(String permission, PublishSubject<Permission> subject) {
        subjects.put(permission, subject);
    }

    @SuppressWarnings("deprecation")
    void requestPermissions(@NonNull String[] permissions) {
        log("requestPermissions " + String.join(", ", permissions));
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            log("onRequestPermissionsResult " + permissions[i]);
            // Removing before emitting means a later request for the same permission starts a
            // fresh system request instead of joining a finished subject.
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                // Nobody waits for this one any more (e.g. the activity was recreated).
                continue;
            }
            // A missing result counts as denied, e.g. when the arrays come back empty because the
            // request was interrupted.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && shouldShowRequestPermissionRationale(permissions[i]);
            subject.onNext(new Permission(permissions[i], granted, rationale));
            // Completing lets the merge in RxPermissions finish, so request's all() can emit its
            // single Boolean.
            subject.onComplete();
        }
    }

    private void log(String message) {
        if (logging) {
            Log.d(RxPermissions.TAG, message);
        }
    }
}
