/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): a picker of linked options: the first
 * wheel lists the first options (their toString), the second the second-level options of the
 * first wheel's choice. Confirming goes to the OnOptionsSelectListener with the chosen indexes.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<T> options1;
    private List<List<T>> options2;

    public OptionsPickerView(PickerOptions options) {
        super(options, "optionspicker");
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setWrapSelectorWheel(options.cyclic);
        wheel2.setWrapSelectorWheel(options.cyclic);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecond(newVal));
    }

    /**
     * Only two linked levels: the real picker also takes a third list and shows a third wheel,
     * while returnData here always reports 0 as the third index.
     */
    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
        fill(wheel1, options1);
        fillSecond(0);
    }

    private void fillSecond(int first) {
        fill(wheel2, options2 != null && first < options2.size() ? options2.get(first) : null);
    }

    private static <E> void fill(NumberPicker wheel, List<E> items) {
        wheel.setDisplayedValues(null);
        if (items == null || items.isEmpty()) {
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            wheel.setDisplayedValues(new String[]{""});
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = String.valueOf(items.get(i));
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
    }

    @Override
    public void returnData() {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, rootView);
        }
    }
}
