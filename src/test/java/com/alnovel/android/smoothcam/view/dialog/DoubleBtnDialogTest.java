/*
 * Shows DoubleBtnDialog instances on a Robolectric activity with a listener that logs each
 * callback into the shared calls list, together with whether the dialog was still showing at that
 * moment. The tests compare that list and the views' texts and visibility to pin down the dismiss
 * order, the resource-based texts and the checkbox variant that setBackground selects.
 */
package com.alnovel.android.smoothcam.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Two-button dialog: which button dismisses when, titles by resource, the "don't show again" box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoubleBtnDialogTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DoubleBtnDialog show(DoubleBtnDialog dialog) {
        dialog.setDialogListener(new DoubleBtnDialog.DialogListener() {
            // isShowing is read inside the callback, which tells whether dismiss happened before
            // or after the callback.
            @Override public void onClickRightBtn() { calls.add("right, showing " + dialog.isShowing()); }
            @Override public void onClickLeftBtn() { calls.add("left, showing " + dialog.isShowing()); }
            @Override public void checked(boolean isChecked) { calls.add("checked " + isChecked); }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void leftDismissesFirstRightNotifiesFirstAndMayStayOpen() {
        DoubleBtnDialog left = show(new DoubleBtnDialog(activity));
        left.findViewById(R.id.dialog_left_btn).performClick();
        DoubleBtnDialog right = show(new DoubleBtnDialog(activity));
        right.findViewById(R.id.dialog_right_btn).performClick();
        DoubleBtnDialog kept = new DoubleBtnDialog(activity);
        kept.setDismissWhenClickBtn(false);
        show(kept).findViewById(R.id.dialog_right_btn).performClick();

        // Left dismisses before calling back (showing false). Right calls back while still showing
        // and only then dismisses, unless setDismissWhenClickBtn(false) keeps the dialog open.
        assertEquals(List.of("left, showing false", "right, showing true", "right, showing true"), calls);
        assertFalse(right.isShowing());
        assertTrue(kept.isShowing());
    }

    @Test
    public void titleAndContentByResourceGoToTheirOwnViews() {
        DoubleBtnDialog dialog = new DoubleBtnDialog(activity);
        // The setters take string resource ids and are called before show.
        dialog.setDialogTitleTv(R.string.enter_into);
        dialog.setDialogContentTv(R.string.dialog_not_show_again);
        dialog.setTitleVisible(true);
        dialog.setRightBtnText(R.string.dialog_cancel);
        show(dialog);

        assertEquals(activity.getString(R.string.enter_into), text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.dialog_not_show_again), text(dialog, R.id.dialog_content));
        assertEquals(activity.getString(R.string.dialog_cancel), text(dialog, R.id.dialog_right_btn));
    }

    @Test
    public void backgroundSwitchesToTheCheckBoxVariant() {
        DoubleBtnDialog dialog = new DoubleBtnDialog(activity);
        // This background selects the layout with the not-show-again box, where the content text
        // is hidden.
        dialog.setBackground(R.drawable.bg_dialog_views);
        show(dialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_not_show_again).getVisibility());

        // Two clicks toggle the box on and then off, each reporting its new state through checked.
        dialog.findViewById(R.id.box_not_shot_tips).performClick();
        dialog.findViewById(R.id.box_not_shot_tips).performClick();
        assertEquals(List.of("checked true", "checked false"), calls);
    }

    private static String text(DoubleBtnDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
