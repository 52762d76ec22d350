/*
 * Builds a landscape and a portrait detailed vlog card in one activity; both read and write the
 * static GlobalVariable.isHorizontalTransition flag. The test clicks a choice on one card, then
 * checks that the other card's showTransitionGroup selects to match, and that a click there writes
 * the flag back.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The transition direction picked on one vlog card is the one every card and the shoot use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DetailedVlogViewTest {
    @Test
    public void transitionChoiceIsShared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        DetailedLandVlogView land = new DetailedLandVlogView(activity, attrs);
        DetailedVlogView portrait = new DetailedVlogView(activity, attrs);
        // The static flag is set before the first showTransitionGroup so the starting selection is
        // known, whatever an earlier test left in it.
        GlobalVariable.isHorizontalTransition = true;
        land.showTransitionGroup();

        land.findViewById(R.id.tv_vertical_transition).performClick();
        assertFalse(GlobalVariable.isHorizontalTransition);
        assertTrue(land.findViewById(R.id.tv_vertical_transition).isSelected());
        assertFalse(land.findViewById(R.id.tv_horizontal_transition).isSelected());

        // The portrait card was never clicked, so its selection can only come from the flag that
        // the landscape click changed.
        portrait.showTransitionGroup();
        assertTrue(portrait.findViewById(R.id.tv_vertical_transition).isSelected());
        portrait.findViewById(R.id.tv_horizontal_transition).performClick();
        assertTrue(GlobalVariable.isHorizontalTransition);
    }
}
