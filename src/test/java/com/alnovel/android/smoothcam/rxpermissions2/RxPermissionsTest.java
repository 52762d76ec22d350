/*
 * Exercises RxPermissions on a Robolectric FragmentActivity. A permission already held is reported
 * at once; otherwise the request opens a system permission dialog, which the test answers by hand.
 * requestEach emits one Permission per name, with its grant and rationale flags. request folds all
 * the names into one boolean that is true only when every one is granted.
 */
package com.alnovel.android.smoothcam.rxpermissions2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The request flows MainActivity (request) and PermissionActivity (requestEach) rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxPermissionsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Answers the pending system permission dialog as the platform does (a result for the
     * request's activity): the named permissions are granted, the rest denied.
     */
    private void answer(String... granted) {
        // Takes the dialog intent the request started for a result. If no dialog was started this
        // is null and the field access throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        List<String> yes = Arrays.asList(granted);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean ok = yes.contains(names[i]);
            results[i] = ok ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (ok) {
                // Also granting in the shadow application keeps later permission checks in line
                // with this answer.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        // Returns names and results in the extras the platform's permission result uses, index for
        // index.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void heldPermissionIsAnsweredWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Boolean> got = new ArrayList<>();
        new RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe(got::add);
        assertEquals(Collections.singletonList(true), got);
        // No dialog was started, because the permission was already held.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void requestEachReportsEveryAnswerAndRequestNeedsAll() {
        // The platform now says a rationale should be shown for RECORD_AUDIO, so its denied
        // Permission carries that flag.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        List<Permission> each = new ArrayList<>();
        new RxPermissions(activity).requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(each::add);
        // Nothing is emitted until the dialog is answered.
        assertTrue(each.isEmpty());
        answer(Manifest.permission.CAMERA);
        assertEquals(2, each.size());
        assertEquals(Manifest.permission.CAMERA, each.get(0).name);
        assertTrue(each.get(0).granted);
        assertFalse(each.get(1).granted);
        assertTrue(each.get(1).shouldShowRequestPermissionRationale);

        List<Boolean> all = new ArrayList<>();
        new RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(all::add);
        // Everything in the dialog is denied, so request emits a single false for the pair.
        answer();
        assertEquals(Collections.singletonList(false), all);
        new RxPermissions(activity).request(Manifest.permission.RECORD_AUDIO).subscribe(all::add);
        // Granting the one name asked for turns the combined result true.
        answer(Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList(false, true), all);
    }
}
