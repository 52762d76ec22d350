/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): listener for the options a user confirms in an OptionsPickerView.
 */
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, android.view.View v);
}
