/*
 * Drives MediaActivity and PlaySlidePictureActivity under Robolectric over a temporary folder with
 * two JPEG photos and one clip, made fresh before each test. The album tests read each pager
 * page's RecyclerView item count through counts() and click rows through row(). They idle the main
 * looper after each step, so posted loading and deletion work has run before anything is checked.
 * Page 0 lists all three files, page 1 the two photos and page 2 the one clip, so deleting the
 * clip turns the counts from 3 2 1 into 2 2 0. The viewer test checks the files on disk and the
 * result intent after a share and a delete.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstantsMediaTest;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The album pages (manage, delete from every page) and the picture viewer (swipe, share, delete). */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File p1, p2, v1;

    @Before
    public void files() throws Exception {
        // Points the shared static path at this test's folder before any activity starts; the
        // counts asserted below match exactly the three files made here.
        TextureMovieEncoder.default_path = tmp.getRoot().getPath();
        p1 = photo("20240105_100000_aaaaaaa.jpg");
        p2 = photo("20240103_100000_bbbbbbb.jpg");
        // The clip comes from a helper in CameraConstantsMediaTest and is written into the same
        // folder as the photos.
        v1 = CameraConstantsMediaTest.clip(tmp.getRoot(), "20240104_100000_ccccccc.mp4");
    }

    /**
     * Writes a real 8 by 8 JPEG under the given name, so code that decodes the file gets a valid
     * image rather than empty bytes.
     */
    private File photo(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Returns one item count per page, in pager child order; only pages already attached as
     * children are counted, so the three-entry assertions rely on all three being attached.
     */
    private static int[] counts(MediaActivity a) {
        ViewGroup pages = a.findViewById(R.id.view_pager_view_pager);
        int[] n = new int[pages.getChildCount()];
        for (int i = 0; i < n.length; i++) n[i] = ((RecyclerView) pages.getChildAt(i).findViewById(R.id.rv_media)).getAdapter().getItemCount();
        return n;
    }

    /**
     * getChildAt picks among the attached rows, which lines up with adapter position only while
     * the list sits at its top, as it does right after loading.
     */
    private static View row(MediaActivity a, int page, int pos) {
        ViewGroup pages = a.findViewById(R.id.view_pager_view_pager);
        RecyclerView rv = pages.getChildAt(page).findViewById(R.id.rv_media);
        return rv.getChildAt(pos);
    }

    @Test
    public void manageModeDeletesTheSelectionAndEveryPageDropsIt() {
        MediaActivity a = Robolectric.buildActivity(MediaActivity.class).setup().get();
        // Lets posted loading finish; without it the adapters may still be empty when counted.
        shadowOf(Looper.getMainLooper()).idle();
        int[] before = counts(a);
        assertEquals("3 2 1", before[0] + " " + before[1] + " " + before[2]);

        // Manage mode makes a row click select the row instead of opening it.
        a.findViewById(R.id.tv_manager).performClick();
        row(a, 0, 1).performClick(); // all page, newest first: p1, v1, p2
        shadowOf(Looper.getMainLooper()).idle();
        // Deletes the one selected file, the clip at row 1 of page 0.
        a.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(v1.exists());
        assertTrue(p1.exists() && p2.exists());
        int[] n = counts(a);
        assertEquals("2 2 0", n[0] + " " + n[1] + " " + n[2]);
        // Page 2 is empty after the delete, so only pages 0 and 1 still have a first row whose
        // selection mark can be checked.
        for (int page = 0; page < 2; page++) assertEquals(View.GONE, row(a, page, 0).findViewById(R.id.iv_select).getVisibility());
        // The label going back to Manage shows that manage mode was left after the delete.
        assertEquals("Manage", ((android.widget.TextView) a.findViewById(R.id.tv_manager)).getText().toString());
    }

    @Test
    public void afterTurningThePhoneTheRestoredPagesKeepTheirKindAndAllDropADeletion() {
        // recreate() below destroys and rebuilds the activity as a configuration change would, so
        // the pages checked are the restored ones.
        ActivityController<MediaActivity> turned = Robolectric.buildActivity(MediaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MediaActivity a = turned.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] before = counts(a);
        // The same 3 2 1 split after recreation shows each restored page still filters by its own
        // kind.
        assertEquals("3 2 1", before[0] + " " + before[1] + " " + before[2]);

        a.findViewById(R.id.tv_manager).performClick();
        row(a, 0, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(v1.exists());
        int[] n = counts(a);
        assertEquals("2 2 0", n[0] + " " + n[1] + " " + n[2]);
    }

    @Test
    public void viewerSwipesSharesAndDeletesTheShownPicture() throws Exception {
        // Opens the viewer on p1, which sits at position 0; position 1 then shows p2, as the
        // shared stream below confirms.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlaySlidePictureActivity.class).putExtra("path", p1.getPath());
        PlaySlidePictureActivity v = Robolectric.buildActivity(PlaySlidePictureActivity.class, open).setup().get();
        ViewPager pager = v.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);

        // Registers an activity that accepts ACTION_SEND with any type, so the share intent has
        // something to resolve to.
        ComponentName app = new ComponentName("com.example.share", "com.example.share.Share");
        shadowOf(v.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(v.getPackageManager()).addIntentFilterForActivity(app, send);
        v.findViewById(R.id.share_item).performClick();
        // The started intent is a wrapper whose EXTRA_INTENT holds the actual send;
        // getNextStartedActivity also removes it from the queue.
        Intent sent = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(p2), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", sent.getType());
        v.findViewById(R.id.delete_item).performClick();
        // The file is removed only after the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        assertFalse(p2.exists());
        assertTrue(p1.exists());
        assertTrue(v.isFinishing());
        // The result carries the path of the picture that was shown and deleted, p2, under
        // curItemPath.
        assertEquals(p2.getPath(), shadowOf(v).getResultIntent().getStringExtra("curItemPath"));
    }
}
