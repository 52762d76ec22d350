/*
 * Builds lists of MyItem that share two marker drawables, with the first item selected. Rows are
 * bound to single items, then setSelect runs on a ModeItemAdapter or ModeAdapter that is never
 * attached to a view. Running the pending bindings again shows the rows repaint from the items
 * alone. assertSame compares drawables by identity, so a row must show the exact object its item
 * holds.
 */
package com.alnovel.android.smoothcam.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.databinding.CameraModeBindingImpl;
import com.alnovel.android.smoothcam.databinding.ItemModeBindingImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Choosing a camera mode or sub-mode leaves that entry alone selected, and the bound rows repaint
 * from their items. (The rows are bound through the Impl constructors: DataBindingUtil, which the
 * adapters' holders use, needs the app-wide mapper, which compiles only with every binding of the
 * app, so the tap-to-event path is not reachable here yet.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModeAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The colours only make the two drawables distinct; the assertions compare object identity,
     * not colour.
     */
    private final Drawable plain = new ColorDrawable(0xff888888);
    private final Drawable chosen = new ColorDrawable(0xffffc107);

    /**
     * Names each item "mode i" and gives every item the same pair of drawables. The list needs at
     * least one item, because get(0) is called to preselect it.
     */
    private List<MyItem> items(int count) {
        List<MyItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MyItem item = new MyItem();
            item.setName("mode " + i);
            item.setDrawable(plain);
            item.setSelectedDrawable(chosen);
            list.add(item);
        }
        list.get(0).setSelected(true);
        return list;
    }

    /**
     * Inflates with no parent, so the root's layout params are not applied; only the view tree is
     * used.
     */
    private View row(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void subModeSelectionMovesAndRowsRepaint() {
        List<MyItem> list = items(4);
        // The first constructor argument of a generated binding Impl is its binding component,
        // passed as null here.
        ItemModeBindingImpl first = new ItemModeBindingImpl(null, row(R.layout.item_mode));
        ItemModeBindingImpl third = new ItemModeBindingImpl(null, row(R.layout.item_mode));
        first.setItem(list.get(0));
        third.setItem(list.get(2));
        // Bindings apply on the next frame unless executed, so this makes the views reflect the
        // items before the first checks.
        first.executePendingBindings();
        third.executePendingBindings();
        // Assumes the icon is the root's first child, following the order in item_mode.
        ImageView firstIcon = (ImageView) ((ViewGroup) first.getRoot()).getChildAt(0);
        ImageView thirdIcon = (ImageView) ((ViewGroup) third.getRoot()).getChildAt(0);
        assertSame(chosen, firstIcon.getDrawable());
        assertSame(plain, thirdIcon.getDrawable());

        // The adapter is created only to call setSelect on the shared list. The rows change on the
        // following executePendingBindings, through the items they are bound to.
        new ModeItemAdapter(context, list).setSelect(2);
        first.executePendingBindings();
        third.executePendingBindings();

        // Selection moved from index 0 to 2, and no other item stays selected.
        assertEquals("[false, false, true, false]", selection(list));
        assertSame(plain, firstIcon.getDrawable());
        assertSame(chosen, thirdIcon.getDrawable());
    }

    @Test
    public void modeSelectionMovesAndNameAndIconFollow() {
        List<MyItem> list = items(3);
        // With no selected drawable, the selected row keeps showing the plain one, as checked
        // after setSelect.
        list.get(2).setSelectedDrawable(null); // vlog has no selected icon
        CameraModeBindingImpl vlog = new CameraModeBindingImpl(null, row(R.layout.camera_mode));
        vlog.setItem(list.get(2));
        vlog.executePendingBindings();
        ViewGroup root = (ViewGroup) vlog.getRoot();
        TextView name = (TextView) root.getChildAt(1);
        assertEquals("mode 2", name.getText().toString());
        // Before selection, the name uses the normal mode text colour.
        assertEquals(context.getColor(R.color.mode_text_normal), name.getCurrentTextColor());

        new ModeAdapter(context, list).setSelect(2);
        vlog.executePendingBindings();

        assertEquals("[false, false, true]", selection(list));
        assertEquals(context.getColor(R.color.mode_text_selected), name.getCurrentTextColor());
        // The icon falls back to the plain drawable rather than going blank when the selected
        // drawable is null.
        assertSame(plain, ((ImageView) root.getChildAt(0)).getDrawable());
    }

    /**
     * Reduces the list to its selection flags in List.toString form, such as "[false, true]", so
     * one assertion covers every item.
     */
    private static String selection(List<MyItem> list) {
        List<Boolean> selected = new ArrayList<>();
        for (MyItem item : list) {
            selected.add(item.isSelected());
        }
        return selected.toString();
    }
}
