/*
 * Drives PermissionActivity through Robolectric's permission requests, which are recorded as
 * started-for-result intents carrying the requested names. answer() plays the system dialog: it
 * grants the chosen names in the shadow application, delivers per-name results to the activity and
 * idles the main looper. The switch states, toasts and any start of MainActivity can then be
 * checked right after it returns. The first test steps from a partial grant to all four held; the
 * second starts with all four held and counts how often MainActivity is started.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Switch;

import com.alnovel.android.smoothcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The screen asks for what is missing, each switch asks for its one permission, all granted leads to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /** Answers the system permission dialog: the named permissions granted, the rest denied; returns what was asked. */
    private static String[] answer(Activity activity, String... granted) {
        // Throws if the activity has started no permission request since the last one was taken,
        // so this must follow an action that asks.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean yes = Arrays.asList(granted).contains(names[i]);
            // Granting in the shadow application as well as reporting GRANTED keeps later
            // permission checks in line with the answer.
            if (yes) shadowOf(activity.getApplication()).grantPermissions(names[i]);
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Runs the work the result handler posts before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    @Test
    public void eachSwitchAsksForItsPermissionAndAllGrantedOpensMain() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).create().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // on opening it asks for all four; storage and location given, camera and microphone refused
        assertEquals(4, answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION).length);
        Switch camera = activity.findViewById(R.id.ck_camera), mic = activity.findViewById(R.id.ck_microphone);
        assertFalse(camera.isChecked());
        assertFalse(mic.isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.ck_location)).isChecked());
        assertEquals(2, ShadowToast.shownToastCount()); // one per refusal

        camera.performClick();
        // A switch click asks for its single permission only, so the returned names are just
        // CAMERA.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(answer(activity, Manifest.permission.CAMERA)));
        assertTrue(camera.isChecked());
        assertFalse(activity.isFinishing()); // the microphone is still missing

        mic.performClick();
        answer(activity, Manifest.permission.RECORD_AUDIO);
        assertTrue(mic.isChecked());
        Intent next;
        // getNextStartedActivity removes each intent as it returns it; this loop passes over the
        // queued permission-request intents, which carry no component.
        do next = shadowOf(activity).getNextStartedActivity(); while (next.getComponent() == null); // past the permission requests
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allHeldAtTheStartOpensTheMainScreenOnce() {
        // All four are granted before creation, so the screen has nothing to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create, start, postCreate, resume and the visible step, so a MainActivity
        // start issued in more than one of them would be counted twice below.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        int mains = 0;
        // Drains every started intent, counting only those aimed at MainActivity.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) mains++;
        }
        assertEquals(1, mains);
    }
}
