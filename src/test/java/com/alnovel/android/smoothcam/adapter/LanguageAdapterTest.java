/*
 * Attaches a LanguageAdapter to a RecyclerView in a real activity and preselects "Français". It
 * then taps the already-checked row and another row. The test checks that only the new choice
 * reaches the listener and that the check mark moves to it. Rows are read as list children, which
 * requires a forced measure and layout after each change.
 */
package com.alnovel.android.smoothcam.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language list: preselection, reporting a new choice, and the check marks that follow it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageAdapterTest {

    @Test
    public void choosingAnotherLanguageReportsItAndMovesTheCheck() {
        // The list is set as the activity's content, so it is inflated and measured with an
        // activity context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LanguageAdapter adapter = new LanguageAdapter(activity);
        List<String> chosen = new ArrayList<>();
        // The listener records each reported language in order, so an extra report from the first
        // click would show up in the list.
        adapter.setOnChoseLanguageListener(chosen::add);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The preselected name is matched against the list, so row 1 starts checked.
        adapter.setLanguageList(Arrays.asList("English", "Français", "Deutsch"), "Français");
        layout(list);
        assertTrue(checked(list, 1));

        list.getChildAt(1).performClick();   // already checked: nothing
        list.getChildAt(2).performClick();
        layout(list);

        // Only "Deutsch" was reported, so clicking the checked row reported nothing.
        assertEquals(List.of("Deutsch"), chosen);
        assertFalse(checked(list, 1));
        assertTrue(checked(list, 2));
    }

    /**
     * Measures and lays out the view at exactly 480x800. Without this pass the RecyclerView has no
     * children, and changes after clicks are not applied.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /**
     * The child index equals the adapter position only because all three rows fit in 800 px
     * without scrolling.
     */
    private static boolean checked(RecyclerView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_check)).isChecked();
    }
}
