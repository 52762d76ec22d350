/*
 * Binds an item_setting row directly through its generated Impl to one MyItem. Changing the item
 * afterwards, with no adapter involved, marks the binding as pending, and executing it updates the
 * name, the selected state and the switch. Type 2 hides the switch and type 0 with switchOn shows
 * it checked.
 */
package com.alnovel.android.smoothcam.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.MyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A setting row follows its MyItem: changes made without notifying the adapter still repaint it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemSettingBindingTest {

    @Test
    public void rowRepaintsWhenItsItemChanges() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_setting, null);
        // The null is the binding component; no DataBindingUtil lookup is needed for a directly
        // built Impl.
        ItemSettingBindingImpl binding = new ItemSettingBindingImpl(null, row);
        MyItem item = new MyItem();
        item.setName("Grid");
        item.setType(2);
        binding.setItem(item);
        binding.executePendingBindings();

        // Assumes the name TextView is item_layout's second child, following the layout order.
        TextView name = (TextView) binding.itemLayout.getChildAt(1);
        assertEquals("Grid", name.getText().toString());
        assertEquals(View.GONE, binding.swSetting.getVisibility());
        assertFalse(binding.itemLayout.isSelected());

        // as CameraAdapter.setSelect does: no notify, only the item changes
        item.setSelected(true);
        item.setName("Lines");
        // Setting fields on the item alone is enough to mark the binding as pending, which is how
        // a row repaints without the adapter being notified.
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertTrue(binding.itemLayout.isSelected());
        assertEquals("Lines", name.getText().toString());

        // Switching to type 0 with switchOn set shows the switch and checks it on the next
        // execution.
        item.setType(0);
        item.setSwitchOn(true);
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.swSetting.getVisibility());
        assertTrue(binding.swSetting.isChecked());
    }
}
