/*
 * Builds FilterAdapter over three FilterBeans, with the first selected, and binds two holders by
 * hand without a RecyclerView. The holder bound to position 2 is clicked while a Receiver is
 * registered on the default EventBus. The test then checks that the selection flags moved, that
 * the static selectPosition changed, and that exactly one BeautyEvent was posted. Rebinding one
 * holder to other positions then checks that a recycled view drops the old background and that the
 * selected one gets the blue text.
 */
package com.alnovel.android.smoothcam.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.FilterBean;
import com.alnovel.android.smoothcam.event.BeautyEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The filter picker keeps one selection and tells the camera screen the chosen filter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterAdapterTest {

    public static class Receiver {
        final List<BeautyEvent> events = new ArrayList<>();

        @Subscribe
        public void onBeauty(BeautyEvent event) {
            events.add(event);
        }
    }

    @Test
    public void clickSelectsOnlyThatFilterAndPostsItsIndex() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<FilterBean> beans = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Every bean has the same icon and label, and only index 0 starts selected.
            beans.add(new FilterBean(R.drawable.icon_choose_box, R.string.dialog_ok, i == 0));
        }
        FilterAdapter adapter = new FilterAdapter(beans, LinearLayoutManager.HORIZONTAL);
        FrameLayout parent = new FrameLayout(app);
        // The FrameLayout serves only as the inflation parent. The holders are bound out of order,
        // position 2 first, to show binding does not depend on creation order.
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 2);
        adapter.onBindViewHolder(first, 0);
        // The holder bound to the preselected bean shows a background on its icon.
        assertNotNull(first.itemView.findViewById(R.id.iv_filter).getBackground());

        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        // The try/finally unregisters the receiver even if the click throws, so the shared default
        // bus does not keep it for later tests.
        try {
            second.itemView.performClick();
        } finally {
            EventBus.getDefault().unregister(receiver);
        }

        assertFalse(beans.get(0).isSelected);
        assertTrue(beans.get(2).isSelected);
        // selectPosition is static, so it is shared by every FilterAdapter, and later tests see
        // the 2 set here.
        assertEquals(2, FilterAdapter.selectPosition);
        assertEquals(1, receiver.events.size());
        // The click posted once, with type and value both 2 for position 2.
        assertEquals(2, receiver.events.get(0).getType());
        assertEquals(2, receiver.events.get(0).getValue());
        // a recycled holder loses the old highlight
        adapter.onBindViewHolder(first, 0);
        // Rebinding position 0 after the selection moved must clear the background, or a reused
        // view would keep the old highlight.
        assertNull(first.itemView.findViewById(R.id.iv_filter).getBackground());
        adapter.onBindViewHolder(first, 2);
        assertEquals(app.getColor(R.color.blue_01B2F5),
                ((TextView) first.itemView.findViewById(R.id.tv_filter)).getCurrentTextColor());
    }
}
