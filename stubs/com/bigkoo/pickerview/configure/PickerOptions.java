/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): the settings a builder collects for its
 * picker view.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public int layoutRes;
    public CustomListener customListener;
    public ViewGroup decorView;
    public int textColorCenter = 0xFF2A2A2A;
    /** Kept for the builder's API: NumberPicker draws all its rows in textColorCenter. */
    public int textColorOut = 0xFFA8A8A8;
    public int bgColor = Color.WHITE;
    /** Wheel text size in sp. */
    public int contentTextSize = 18;
    public boolean isDialog;
    public boolean cyclic;
    /** Shown wheels: year, month, day, hours, minutes, seconds. */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public Calendar date;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
