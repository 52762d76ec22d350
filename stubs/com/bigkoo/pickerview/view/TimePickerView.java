/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker with one wheel per
 * field the builder's type shows (year, month, day, hours, minutes, seconds), each value followed
 * by its label. Every change of a wheel goes to the OnTimeSelectChangeListener; confirming goes
 * to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options, "timepicker");
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            NumberPicker wheel = addWheel();
            wheel.setMinValue(MIN[i]);
            wheel.setMaxValue(MAX[i]);
            final String label = options.labels[i] == null ? "" : options.labels[i];
            final boolean twoDigits = i >= 3;
            wheel.setFormatter(value -> (value < 10 && twoDigits ? "0" + value : String.valueOf(value)) + label);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                if (options.timeSelectChangeListener != null) {
                    options.timeSelectChangeListener.onTimeSelectChanged(getTime());
                }
            });
            pickers[i] = wheel;
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    /** Puts the wheels on the date's fields. */
    public void setDate(Calendar date) {
        calendar.setTimeInMillis(date.getTimeInMillis());
        for (int i = 0; i < 6; i++) {
            if (pickers[i] == null) continue;
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            pickers[i].setValue(Math.max(MIN[i], Math.min(MAX[i], value)));
        }
    }

    /** The date the wheels show; hidden fields keep the last date set. */
    private Date getTime() {
        Calendar c = (Calendar) calendar.clone();
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null) c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        return c.getTime();
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(getTime(), rootView);
        }
    }
}
