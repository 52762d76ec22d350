/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): listener for a custom layout given to a picker builder, called with the inflated layout.
 */
package com.bigkoo.pickerview.listener;

public interface CustomListener {
    void customLayout(android.view.View v);
}
