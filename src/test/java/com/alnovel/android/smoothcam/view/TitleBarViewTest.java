/*
 * Inflates the live tracking help layout inside a Robolectric activity and checks the title bar in
 * it: the centre title comes from its XML attributes and the right text is hidden. It then sets a
 * listener and a separate right-image-1 callback and taps four views in turn, recording which
 * callback each tap reaches.
 */
package com.alnovel.android.smoothcam.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The title bar reads its XML attributes by index and routes each tap to its callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarViewTest {

    @Test
    public void attributesApplyAndTapsReachTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_live_tracking_help, null);
        TitleBarView bar = root.findViewById(R.id.title_bar);
        assertEquals(activity.getString(R.string.live_tracking_help_title),
                ((TextView) bar.findViewById(R.id.center_title)).getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.right_text).getVisibility());

        List<String> calls = new ArrayList<>();
        bar.setOnTitleViewListener(new TitleBarView.OnTitleViewClickListener() {
            @Override public void leftClick() { calls.add("left"); }
            @Override public void rightImg2Click() { calls.add("right2"); }
        });
        // right_img_1 has its own callback, while right_img_2 and right_text both reach
        // rightImg2Click, which gives the two final "right2" entries.
        bar.setOnRightImg1Click(() -> calls.add("right1"));
        for (int id : new int[] {R.id.left_img, R.id.right_img_1, R.id.right_img_2, R.id.right_text}) {
            bar.findViewById(id).performClick();
        }
        assertEquals(List.of("left", "right1", "right2", "right2"), calls);
    }
}
