/*
 * Robolectric tests for the two vlog preview adapters: SimplePreviewAdapter in a two-column grid
 * and DetailedPreviewAdapter in a horizontal ScaleLayoutManager carousel. modes builds the item
 * list and list puts it into a RecyclerView that is already measured and laid out, so tests can
 * fetch child views by adapter position straight away. Each test builds its own activity and
 * adapter, so the tests share no state.
 */
package com.alnovel.android.smoothcam.vlog.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.bean.VlogPreviewBean;
import com.alnovel.android.smoothcam.vlog.widget.ScaleLayoutManager;
import com.alnovel.android.smoothcam.vlog.widget.SimpleVlogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class VlogPreviewAdaptersTest {

    /**
     * Builds four live preview entries, plus a fifth entry made with the three-argument
     * constructor and -1 when withPlaceholder is set; the grid test expects only that fifth card
     * to keep its mask.
     */
    private static ArrayList<VlogPreviewBean> modes(boolean withPlaceholder) {
        ArrayList<VlogPreviewBean> list = new ArrayList<>();
        list.add(new VlogPreviewBean(R.string.vlog_inception, R.string.vlog_inception_hint, R.raw.inception, true));
        list.add(new VlogPreviewBean(R.string.vlog_hitchcock, R.string.vlog_hitchcock_hint, R.raw.hitchcock, true));
        // Reuses the hitchcock title and hint strings but plays the fasttransition clip; the
        // carousel test expects position 2 alone to report TYPE_TRANSITION.
        list.add(new VlogPreviewBean(R.string.vlog_hitchcock, R.string.vlog_hitchcock_hint, R.raw.fasttransition, true));
        list.add(new VlogPreviewBean(R.string.surround_video, R.string.surround_video_hint, R.raw.surround_video, true));
        if (withPlaceholder) {
            list.add(new VlogPreviewBean(-1, R.raw.inception, true));
        }
        return list;
    }

    /**
     * Adds the list to a FrameLayout content root at 1080x1600, then measures and lays it out
     * explicitly with the same exact size, so the layout manager has created children before any
     * findViewByPosition call.
     */
    private static RecyclerView list(Activity activity, RecyclerView.LayoutManager lm, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        // The fixed 1080x1600 pixel size here matches the measure specs below, so the size given
        // to the parent and the measured size agree.
        root.addView(rv, new FrameLayout.LayoutParams(1080, 1600));
        activity.setContentView(root);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1600);
        return rv;
    }

    @Test
    public void grid_liveCardsPlayAndTellTheirPosition_placeholderKeepsItsMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        SimplePreviewAdapter adapter = new SimplePreviewAdapter(modes(true), null);
        List<Integer> clicked = new ArrayList<>();
        adapter.setItemClickListener(clicked::add);
        RecyclerView rv = list(activity, new GridLayoutManager(activity, 2), adapter);
        // All five grid positions must have views; the mask is visible for i == 4 (the
        // placeholder) and hidden for the four live modes.
        for (int i = 0; i < 5; i++) {
            SimpleVlogView svv = rv.getLayoutManager().findViewByPosition(i).findViewById(R.id.svv);
            assertEquals(i == 4, svv.isMaskVisible);
        }
        // Clicking the card at position 3 must hand exactly that adapter position to the click
        // listener, once.
        rv.getLayoutManager().findViewByPosition(3).performClick();
        assertEquals(List.of(3), clicked);
    }

    @Test
    public void carousel_currentItemFollowsScrolls_andOnlyTheTransitionCardHasItsType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScaleLayoutManager lm = new ScaleLayoutManager(activity, 0);
        // With a minimum scale of 0.6, cards away from the centre are drawn smaller than the
        // centred one.
        lm.setMinScale(0.6F);
        DetailedPreviewAdapter adapter = new DetailedPreviewAdapter(modes(false), null);
        List<Integer> smooth = new ArrayList<>();
        lm.setOnSmoothScrollListener(smooth::add);
        RecyclerView rv = list(activity, lm, adapter);
        assertEquals(0, lm.getCurrentPosition());
        View first = lm.findViewByPosition(0);
        View second = lm.findViewByPosition(1);
        // The first card starts centred at full scale while its neighbour is already shrunk.
        assertEquals(1F, first.getScaleX(), 0.001F);
        assertTrue(second.getScaleX() < 1F);
        // scrollToPosition only takes effect on the next layout, hence the repeated measure and
        // layout before the current position is checked.
        lm.scrollToPosition(2);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1600);
        assertEquals(2, lm.getCurrentPosition());
        // A scroll far past the start clamps back to the first card, so the current position
        // returns to 0.
        rv.scrollBy(-10000, 0);
        assertEquals(0, lm.getCurrentPosition());
        // The smooth scroll listener is expected to receive the target position as soon as the
        // scroll is requested, before the looper runs.
        rv.smoothScrollToPosition(3);
        assertEquals(List.of(3), smooth);
        assertEquals(DetailedPreviewAdapter.TYPE_TRANSITION, adapter.getItemViewType(2));
        assertFalse(adapter.getItemViewType(1) == DetailedPreviewAdapter.TYPE_TRANSITION);
        // Runs the main-looper tasks posted by the smooth scroll so they complete inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
