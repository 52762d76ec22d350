/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): listener for every change of the wheels of a TimePickerView.
 */
package com.bigkoo.pickerview.listener;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(java.util.Date date);
}
