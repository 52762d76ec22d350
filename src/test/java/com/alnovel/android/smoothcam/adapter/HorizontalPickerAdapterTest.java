/*
 * Checks HorizontalPickerAdapter's layout of three interval labels among blank padding cells, the
 * mapping from a highlighted position to its label, and the text colour by distance from the
 * highlight. One holder is rebound to five positions in turn, so each bind must set both text and
 * colour itself.
 */
package com.alnovel.android.smoothcam.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alnovel.android.smoothcam.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time-lapse interval picker: padding cells, highlight colours and the highlighted value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalPickerAdapterTest {

    @Test
    public void highlightedCellMapsToItsValueAndColoursItsNeighbours() {
        Application app = RuntimeEnvironment.getApplication();
        HorizontalPickerAdapter adapter = new HorizontalPickerAdapter(Arrays.asList("1s", "2s", "3s"), app);
        // 11 cells are the 3 labels plus 4 blank cells on each side. Positions 4, 5 and 6 hold
        // "1s", "2s" and "3s".
        assertEquals(11, adapter.getItemCount());

        // Position 5 minus the 4 leading blanks is list index 1, so the reported value is "2s".
        adapter.highlightItem(5);
        assertEquals("2s", adapter.getListPositionInfo());

        HorizontalPickerAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Each cell is one tenth of the screen width, using integer division of widthPixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 10, holder.itemView.getLayoutParams().width);
        // Colours follow distance from the highlighted position 5: 0 gives blue, 1 gives gray_line
        // and 2 gives dark_line. Positions 3 and 7 are blank padding that is still coloured.
        int[] expected = {R.color.dark_line, R.color.gray_line, R.color.blue, R.color.gray_line, R.color.dark_line};
        String[] texts = {"", "1s", "2s", "3s", ""};
        for (int position = 3; position <= 7; position++) {
            adapter.onBindViewHolder(holder, position);
            TextView tv = holder.getTextView();
            assertEquals(texts[position - 3], tv.getText().toString());
            assertEquals(app.getColor(expected[position - 3]), tv.getCurrentTextColor());
        }
    }
}
