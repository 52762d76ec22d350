/*
 * Checks that a video size picked in ResolutionActivity is stored where CameraConstants reads it
 * back. It also checks that confirming the camera reset writes default sizes into the default
 * SharedPreferences. CameraStandIn is installed and camera 0 opened first, so CameraEngine can
 * list the supported video sizes the picker must show. ResolutionActivity is built from the very
 * intent the settings screen started, so it gets whatever extras that intent carries.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Camera settings, the video size picked in ResolutionActivity as the camera screen reads it, reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingCameraActivityTest {

    @Test
    public void resolutionPickIsKeptForTheCameraScreenAndResetRestoresDefaults() {
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        CameraEngine.cameraID = 0;
        CameraEngine.openCamera();
        List<Size> sizes = CameraEngine.getSupportedVidSizes();
        SettingCameraActivity settings = Robolectric.buildActivity(SettingCameraActivity.class).setup().get();
        settings.findViewById(R.id.ll_vid_reso).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ResolutionActivity reso = Robolectric.buildActivity(ResolutionActivity.class, next).setup().get();
        ListView list = reso.findViewById(R.id.lv_reso);
        // The picker lists every supported size, one row each.
        assertEquals(sizes.size(), list.getAdapter().getCount());
        int pick = sizes.size() - 1;
        // The last size is chosen; getView supplies a row view for the click.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        assertEquals(sizes.get(pick), CameraConstants.loadSize(2, reso, false));
        // The text form is width x height, two spaces, then the frame rate.
        assertEquals(sizes.get(pick).getWidth() + "x" + sizes.get(pick).getHeight() + "  30fps", CameraConstants.loadSize(reso, false));

        settings.findViewById(R.id.ll_camera_reset).performClick();
        // Reset takes effect only after the dialog's confirm is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("1920x1080", p.getString("back_video_size", null));
        assertEquals("1280x720", p.getString("front_video_size", null));
        assertEquals("1280x720", p.getString("pano_picture_size", null));
    }
}
