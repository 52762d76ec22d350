/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): listener for the time a user confirms in a TimePickerView.
 */
package com.bigkoo.pickerview.listener;

public interface OnTimeSelectListener {
    void onTimeSelect(java.util.Date date, android.view.View v);
}
